package com.tibco.ep.dtm.metrics.api;

/**
 * Types of moving average supported.
 */
public enum MovingAverageType {
	/**
	 * Exponential moving average.
	 */
	@Deprecated ExponentialMovingAverage,
	/**
	 * Sliding Time Window moving average.
	 */
	@Deprecated SlidingTimeWindowMovingAverage,
	/**
	 * Exponential moving average.
	 */
	EXPONENTIAL,
	/**
	 * Sliding Time Window moving average.
	 */
	SLIDING_TIME_WINDOW
}
