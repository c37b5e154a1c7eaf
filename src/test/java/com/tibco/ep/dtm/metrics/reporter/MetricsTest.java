/*
 * Checks that the reporter's Metrics singleton mirrors the engine's Registry. One-time setup
 * registers and updates a counter, a gauge, a histogram, a meter and a timer. One test polls the
 * Dropwizard MetricRegistry that Metrics keeps, because updates appear there only after later copy
 * rounds. It also checks resets, unregistering, and a gauge whose notifier throws. The other test
 * checks that getAllMetrics returns copies with the same values. The static metrics are shared by
 * both tests, which read current values instead of fixed ones, so the tests can run in either
 * order.
 */
package com.tibco.ep.dtm.metrics.reporter;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Snapshot;
import com.tibco.ep.dtm.metrics.api.ICounter;
import com.tibco.ep.dtm.metrics.api.IGauge;
import com.tibco.ep.dtm.metrics.api.IHistogram;
import com.tibco.ep.dtm.metrics.api.IMeter;
import com.tibco.ep.dtm.metrics.api.ISnapshot;
import com.tibco.ep.dtm.metrics.api.ITimer;
import com.tibco.ep.dtm.metrics.api.MetricException;
import com.tibco.ep.dtm.metrics.api.MetricType;
import com.tibco.ep.dtm.metrics.api.Registry;
import com.tibco.ep.dtm.metrics.dtm.TestEngine;
import com.tibco.ep.dtm.metrics.impl.CounterImpl;
import com.tibco.ep.dtm.metrics.impl.GaugeImpl;
import com.tibco.ep.dtm.metrics.impl.HistogramImpl;
import com.tibco.ep.dtm.metrics.impl.MeterImpl;
import com.tibco.ep.dtm.metrics.impl.MetricImpl;
import com.tibco.ep.dtm.metrics.impl.TimerImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MetricsTest
{
	/**
	 * Set once in registerAndUpdate and then read by both tests.
	 */
	private static ICounter orders;
	private static IHistogram sizes;
	private static IMeter payments;
	private static ITimer fill;

	@BeforeAll
	static void registerAndUpdate()
	{
		TestEngine.start();
		final Registry registry = Registry.getInstance();
		orders = registry.register( "orders", "orders taken", ICounter.builder() );
		registry.register( "depth", "queue depth", IGauge.builder( Integer.class ).withNotifier( () -> 42 ) );
		sizes = registry.register( "sizes", "items in an order", IHistogram.builder() );
		payments = registry.register( "payments", "payments received", IMeter.builder() );
		fill = registry.register( "fill", "time to fill an order", ITimer.builder() );
		orders.add( 5 );
		// Adds the values 1, 4, 9 … 400, twenty in all.
		for( long size = 1; size <= 20; size++ )
		{
			sizes.addValue( size * size );
		}
		payments.markEvent( 3 );
		fill.addValue( Duration.ofMillis( 20 ) );
	}

	@Test
	void registryHoldsEveryEngineMetricRoundAfterRound() throws InterruptedException
	{
		final MetricRegistry agent = Metrics.getInstance().getMetricRegistry();
		// Uses at least five, not exactly five, because other metrics registered in the same JVM
		// can also be present.
		await( () -> agent.getMetrics().size() >= 5 );
		assertEquals( 5, agent.getCounters().get( "orders" ).getCount() );
		assertEquals( 42, agent.getGauges().get( "depth" ).getValue() );
		assertEquals( 3, agent.getMeters().get( "payments" ).getCount() );
		// Three events over a positive elapsed time give a mean rate above zero.
		assertTrue( agent.getMeters().get( "payments" ).getMeanRate() > 0 );
		assertEquals( 1, agent.getTimers().get( "fill" ).getCount() );
		// The 20 ms sample is held in nanoseconds on the agent side: 20 × 1,000,000.
		assertEquals( 20_000_000, agent.getTimers().get( "fill" ).getSnapshot().getMax() );
		final Snapshot snapshot = agent.getHistograms().get( "sizes" ).getSnapshot();
		final ISnapshot engineSnapshot = sizes.getSnapshot();
		// Both sides must hold the same number of samples: the twenty squares.
		assertEquals( engineSnapshot.getValues().size(), snapshot.size() );
		// The agent's double statistics go through MetricImpl.scaleValue before being compared
		// with the engine's.
		assertEquals( engineSnapshot.getMean(), MetricImpl.scaleValue( snapshot.getMean() ) );
		assertEquals( engineSnapshot.getMedian(), MetricImpl.scaleValue( snapshot.getMedian() ) );
		assertEquals( engineSnapshot.get95thPercentile(), MetricImpl.scaleValue( snapshot.get95thPercentile() ) );
		assertEquals( engineSnapshot.getStdDev(), MetricImpl.scaleValue( snapshot.getStdDev() ) );

		// Reset then increment leaves 1. The containsKey check avoids a null while a round is
		// still running, and a count of 1 shows a later round copied the new value.
		orders.reset();
		orders.increment();
		await( () -> agent.getCounters().containsKey( "orders" ) && agent.getCounters().get( "orders" ).getCount() == 1 );
		// The metric must appear in one round and disappear in a later one after it is
		// unregistered.
		final ICounter dropped = Registry.getInstance().register( "dropped", "unregistered next", ICounter.builder() );
		await( () -> agent.getMetrics().containsKey( "dropped" ) );
		dropped.unregister();
		await( () -> !agent.getMetrics().containsKey( "dropped" ) );

		// Counts notifier calls, to show that a round reached the failing gauge.
		final AtomicInteger reads = new AtomicInteger();
		final IGauge<Integer> failing = Registry.getInstance().register( "failing", "notifier fails",
				IGauge.builder( Integer.class ).withNotifier( () ->
				{
					reads.incrementAndGet();
					throw new MetricException( "no value" );
				} ) );
		await( () -> reads.get() > 0 );
		failing.unregister();
		// If this metric shows up, rounds keep running after a notifier has thrown.
		Registry.getInstance().register( "later", "registered after a failed round", ICounter.builder() );
		await( () -> agent.getMetrics().containsKey( "later" ) );
	}

	@Test
	void allMetricsAreCopiesOfEveryEngineMetric()
	{
		// Keyed by metric name, with a MetricImpl subclass that matches each metric's type.
		final Map<String, MetricImpl<? extends com.codahale.metrics.Metric>> all = Metrics.getInstance().getAllMetrics();
		final CounterImpl counter = assertInstanceOf( CounterImpl.class, all.get( "orders" ) );
		assertEquals( "orders taken", counter.getDescription() );
		assertEquals( MetricType.COUNTER, counter.getType() );
		// Timestamps are copied too, not only counts.
		assertEquals( orders.getLastUpdatedTimeStamp(), counter.getLastUpdatedTimeStamp() );
		assertEquals( orders.getLastResetTimeStamp(), counter.getLastResetTimeStamp() );
		assertEquals( orders.getCount(), counter.getCount() );
		assertEquals( 42, assertInstanceOf( GaugeImpl.class, all.get( "depth" ) ).getValue() );
		final HistogramImpl histogram = assertInstanceOf( HistogramImpl.class, all.get( "sizes" ) );
		assertEquals( "sizes", histogram.getName() );
		// Snapshots are compared through their text form.
		assertEquals( sizes.getSnapshot().toString(), histogram.getSnapshot().toString() );
		assertTrue( histogram.toString().contains( "sizes" ) );
		final MeterImpl meter = assertInstanceOf( MeterImpl.class, all.get( "payments" ) );
		assertEquals( payments.getCount(), meter.getCount() );
		assertTrue( meter.getRates().getMeanMinuteRate() > 0 );
		assertTrue( meter.toString().contains( "payments" ) );
		final TimerImpl timer = assertInstanceOf( TimerImpl.class, all.get( "fill" ) );
		assertEquals( fill.getSnapshot().toString(), timer.getSnapshot().toString() );
		assertEquals( fill.getCount(), timer.getCount() );
	}

	/**
	 * Polls every 50 ms and fails once 10 seconds pass. A condition that is already true returns
	 * without sleeping.
	 */
	private static void await( final BooleanSupplier condition ) throws InterruptedException
	{
		final long deadline = System.nanoTime() + Duration.ofSeconds( 10 ).toNanos();
		while( !condition.getAsBoolean() )
		{
			assertTrue( System.nanoTime() < deadline, "not within 10 seconds" );
			Thread.sleep( 50 );
		}
	}
}
