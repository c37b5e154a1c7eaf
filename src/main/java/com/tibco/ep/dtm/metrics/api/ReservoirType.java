package com.tibco.ep.dtm.metrics.api;

/**
 * Type of a reservoir.
 */
public enum ReservoirType {
	/**
	 * Exponential decay reservoir.
	 */
	EXPONENTIALLY_DECAYING,
	/**
	 * Sliding window reservoir.
	 */
	SLIDING_WINDOW,
	/**
	 * Sliding time window reservoir.
	 */
	SLIDING_TIME_WINDOW,
	/**
	 * Duration time window which is backed by an array
	 */
	SLIDING_TIME_WINDOW_ARRAY,
	/**
	 * A fixed size array that stores incoming values.
	 */
	UNIFORM
}
