package com.tibco.ep.dtm.metrics.reporter;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.kabira.platform.ManagedObject;
import com.kabira.platform.Transaction;
import com.tibco.ep.dtm.dispatch.DirectedTarget;
import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;
import com.tibco.ep.dtm.metrics.dtm.MetricDirectedTarget;
import com.tibco.ep.dtm.metrics.dtm.MetricDirectedTargetParameter;
import com.tibco.ep.dtm.metrics.dtm.MetricParser;
import com.tibco.ep.dtm.metrics.impl.MetricImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 Reference class for metrics agent to get information about all metrics of TIBCO EP in memory. It should only be called from the System::administration engine.

Internal design of TIBCO EP metrics agent:
- This class is part of metrics agent, working together with MetricDirectedTarget to collect metrics from all engines.
- this class keeps a metric registry and will send out a request per second from a reporting thread to update the metric registry.
*/
public final class Metrics
{
	private static final Logger LOGGER =
			LoggerFactory.getLogger( Metrics.class );

	private static final Metrics instance = new Metrics();
	
	private final MetricRegistry metricRegistry = new MetricRegistry();
	
    private volatile boolean isReportingStarted = false;
    
    static final int DEFAULT_UPDATE_INTERVAL_IN_SECONDS = 1;

    /**
     * Returns the currently managed instance of this object.
     *
     * @return the currently managed instance of this object.
     */
    public static Metrics getInstance()
    {
        String engineName = System.getProperty("com.kabira.platform.engine.name");
        // Checked only when assertions are enabled; then a missing engine name property throws
        // NullPointerException instead of failing the assertion.
        assert engineName.equals("System::administration"):"Metrics class should only be called from admin engine, not " + engineName;
        return instance;
    }
    
    private void startReporting()
	{
		Thread reportingThread = new Thread( ()->{
			while( isReportingStarted )
			{
				// Each round runs in its own transaction. A failed round is logged and the next one
				// runs as usual.
				try
				{
					new Transaction("start to update metrics")
					{
						@Override
						protected void run()
						{
							updateMetricRegistry();
						}
					}.execute();
				}
				catch( RuntimeException e )
				{
					LOGGER.warn( e.getMessage() );
				}
				
				try
				{
					// Sleeps 1 * 1000 = 1000 ms after each update, so the real period is the
					// update time plus one second.
					Thread.sleep( DEFAULT_UPDATE_INTERVAL_IN_SECONDS * 1000 );
				}
				catch( InterruptedException e )
				{
					// An interrupt is only logged; the loop keeps running while isReportingStarted
					// is true.
					LOGGER.warn( e.getMessage() );
				}
			}
		} );
		
		// A daemon thread does not keep the JVM alive, and nothing shown ever sets
		// isReportingStarted back to false.
		reportingThread.setDaemon( true );
		reportingThread.start();
	}
    
	private void updateMetricRegistry()
	{
		Map<String, Metric> currentMetrics = new HashMap<> ();
		
		for( MetricDirectedTarget metricDirectedTarget : ManagedObject.extent( MetricDirectedTarget.class ) )
		{
			MetricDirectedTargetParameter metricDirectedTargetParameter = 
					MetricDirectedTargetParameter
							.builder( MetricDirectedTarget.Method.UPDATE_METRICS_DATA )
							.build();
			
			DirectedTargetParameter returnValue = null;
			try 
			{	
				returnValue = DirectedTarget.invoke( 
						MetricDirectedTarget.METRIC_TARGET_NAME,
						metricDirectedTarget.engineName,
						metricDirectedTargetParameter );
				
				// The field is read only after the invoke returns, so the engine has answered this
				// round's request before its data is parsed.
				Map<String, Metric> metricMap = MetricParser.getMapper().readValue( metricDirectedTarget.metricsData, new TypeReference<Map<String, Metric>>(){} );
				// If two engines report the same metric name, the engine visited later in the
				// extent overwrites the earlier one.
				currentMetrics.putAll( metricMap );
			}
			catch( JsonProcessingException | ReflectiveOperationException e )
			{
				// A failure on any engine aborts the whole round before the registry is touched,
				// so the registry keeps the previous round's metrics.
				throw new IllegalStateException( "should not happen" + e.getMessage() );
			}
			finally
			{
				// Runs on success and failure alike; returnValue stays null when the invoke itself
				// threw.
				ManagedObject.delete( metricDirectedTargetParameter );
				if( returnValue != null )
				{
					ManagedObject.delete( returnValue );
				}
			}
		}
		
		// Remove existing data, then add to metricRegistry
		Set<String> previousMetrics = new HashSet<> ( metricRegistry.getMetrics().keySet() );
		// What remains are names that no engine reported this round; they are dropped from the
		// registry.
		previousMetrics.removeAll( currentMetrics.keySet() );
		
		previousMetrics.forEach( metricRegistry::remove );
		currentMetrics.forEach( (key, value) -> {
			// MetricRegistry.register throws if the name is already registered, so the old entry
			// must be removed before the new value is added.
			metricRegistry.remove( key );
			metricRegistry.register(key, value);
		} );
	}
	
	/**
	 * Retrieve a Map of all currently stored metrics and their attributes, keyed by their unique name.
	 * Internal design of TIBCO EP metrics agent:
	 * - EP metrics agent store metrics in encapsulated {@link com.tibco.ep.dtm.metrics.impl.MetricImpl}, instead of the codahale types like Gauge, Counter. 
	 * @return Map of all current Metrics
	 */
	public Map<String, MetricImpl<? extends Metric>> getAllMetrics()
	{
		Map<String, MetricImpl<? extends Metric>> metricsMap = new HashMap<>();
		
		for( MetricDirectedTarget metricDirectedTarget : ManagedObject.extent( MetricDirectedTarget.class ) )
		{
			MetricDirectedTargetParameter metricDirectedTargetParameter = 
					MetricDirectedTargetParameter
							.builder( MetricDirectedTarget.Method.UPDATE_METRICS_INFO )
							.build();
			
			DirectedTargetParameter returnValue = null;
			try 
			{	
				returnValue = DirectedTarget.invoke( 
						MetricDirectedTarget.METRIC_TARGET_NAME,
						metricDirectedTarget.engineName,
						metricDirectedTargetParameter );
				
				metricsMap.putAll( MetricParser.getMapper().readValue( metricDirectedTarget.metricsInfo, new TypeReference<Map<String, MetricImpl<? extends Metric>>>(){} ) );
			}
			catch( JsonProcessingException | ReflectiveOperationException e )
			{
				throw new IllegalStateException( "should not happen" + e.getMessage() );
			}
			finally
			{
				ManagedObject.delete( metricDirectedTargetParameter );
				if( returnValue != null )
				{
					ManagedObject.delete( returnValue );
				}
			}
		}
		
		return metricsMap;
	}
	
	/**
	 * Provide a metric registry based on codahale library for metrics agent implementation. Starts the reporting thread on first call.
	 * @return Metric Registry with list of metrics
	 */
	public synchronized MetricRegistry getMetricRegistry()
	{
		if( !isReportingStarted )
		{
			isReportingStarted = true;
			startReporting();
		}
		
		return metricRegistry;
	}

	/**
	 * ONLY FOR TEST!
	 * To allow tests from the test folder to get access to the instance of Metrics and its internal variables.
	 * @return the instance of Metrics
	 */
	static Metrics getInstanceForTest()
	{
		return instance;
	}

}
