package com.tibco.ep.dtm.metrics.api;

import java.io.Serializable;
import java.time.Instant;

/**
 * Interface for metrics.
 * A metric is a measurable value. This is used to quantify and compare activities in a program.
 * Metrics are resettable.
 */
public interface IMetric extends Serializable {
	/**
	 * name returns a String which is a unique identifier for the metric.
	 *
	 * @return a string with the name for this metric.
	 */
	public String getName();

	/**
	 * description returns the string which should be a short informative explanation of the business purpose of the
	 * metric.
	 *
	 * @return a string which gives a brief description of a metric.
	 */
	public String getDescription();

	/**
	 * getLastUpdatedTimeStamp returns the java.time Instant the metric was updated last
	 *
	 * @return the java.time Instant that this metric was updated last or null if it has not been updated
	 */
	Instant getLastUpdatedTimeStamp();

	/**
	 * type determines the kind of metric, this allows user code to process the metric correctly.
	 *
	 * @return returns a enum of metric type which is one of Gauge, Counter, Histogram, Meter and Timer.
	 */
	MetricType getType();

	/**
	 * The number of decimal places to be used for numeric values derived from the metric.
	 */
	int DEFAULT_SCALE = 2;

	/**
	 * method determines if the metric is still registered and available for use.
	 *
	 * @return true if the metric has not been unregistered.
	 */
	boolean isRegistered();

	/**
	 * Allows the metric to unregister itself. Should be used with extreme caution since
	 * all users of the metric in the system will not be notified.
	 *
	 * @return true if de-registration was successful, false if it was not.
	 */
	boolean unregister();

	/**
	 * resets the internal state of the metric.
	 *
	 * @throws IllegalStateException if the metric has been unregistered
	 */
	void reset() throws IllegalStateException;

	/**
	 * getLastResetTimeStamp returns the java.time Instant the metric was reset last
	 *
	 * @return the java.time Instant that this metric was reset last or null if it has not been reset
	 */
	Instant getLastResetTimeStamp();
}
