package com.tibco.ep.dtm.metrics.api;

import java.io.Serializable;

/**
 * An interface which returns a snapshot of metric information
 *
 * @param <T> the type of the metric
 */
@FunctionalInterface
public interface IGaugeNotifier<T extends Serializable> {
	/**
	 * Get the currently sampled value
	 *
	 * @return the current value
	 * @throws MetricException thrown when there is an abnormal condition e.g. format exception
	 */
	T getValue() throws MetricException;
}
