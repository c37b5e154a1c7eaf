package com.tibco.ep.dtm.metrics.api;

/**
 * Interface for counter-like classes.
 */
public interface ICounting extends IMetric {
	/**
	 * getter for count
	 *
	 * @return a long representing the count.
	 */
	long getCount();
}
