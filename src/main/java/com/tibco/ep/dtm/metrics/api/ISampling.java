package com.tibco.ep.dtm.metrics.api;

/**
 * Interface for samplers.
 */
public interface ISampling extends IMetric {
	/**
	 * getter for the snapshot object.
	 *
	 * @return an object of type {@link ISnapshot} that provides access to the collected samples.
	 */
	ISnapshot getSnapshot();
}
