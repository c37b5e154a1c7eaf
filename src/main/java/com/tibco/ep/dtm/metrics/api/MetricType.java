package com.tibco.ep.dtm.metrics.api;

/**
 * Type of a metric.
 */
public enum MetricType {
	/**
	 * A gauge reports an instantaneous value.
	 */
	GAUGE,
	/**
	 * Counters only increase/decrease.This is used to count events such as request count,
	 * database queries issued etc.
	 */
	COUNTER,
	/**
	 * Histograms are statistical distribution of values that are some sort of observable number
	 * and have come from some sort of sampling measures such as latency, request size etc.
	 */
	HISTOGRAM,
	/**
	 * Meter is used to measure throughput of events.
	 */
	METER,
	/**
	 * Timers measure the duration of events.
	 */
	TIMER
}
