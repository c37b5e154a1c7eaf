package com.tibco.ep.dtm.metrics.api;

import java.io.Serializable;
import java.util.List;

/**
 * A snapshot of data captured from a reservoir.
 */
public interface ISnapshot extends Serializable {
	/**
	 * list of values in the snapshot.
	 *
	 * @return returns the list of values from this snapshot.
	 */
	List<Long> getValues();

	/**
	 * get the smallest value in the snapshot.
	 *
	 * @return a long value of the smallest value in the snapshot
	 */
	long getMin();

	/**
	 * get the largest value in the snapshot.
	 *
	 * @return a long value corresponding to the largest value in the snapshot.
	 */
	long getMax();

	/**
	 * get the average value of the values in the snapshot.
	 *
	 * @return a double value corresponding to the average value in the snapshot.
	 */
	double getMean();

	/**
	 * get the 75th percentile value from the snapshot.
	 *
	 * @return a double value corresponding to the 75th percentile value of the given snapshot.
	 */
	double get75thPercentile();

	/**
	 * get the 95th percentile value from the snapshot.
	 *
	 * @return a double value corresponding to the 95th percentile value of the given snapshot.
	 */
	double get95thPercentile();

	/**
	 * get the 98th percentile value from the snapshot.
	 *
	 * @return a double value corresponding to the 98th percentile value of the given snapshot.
	 */
	double get98thPercentile();

	/**
	 * get the 99th percentile value from the snapshot.
	 *
	 * @return a double value corresponding to the 99th percentile value of the given snapshot.
	 */
	double get99thPercentile();

	/**
	 * get the 99.9th percentile value from the snapshot.
	 *
	 * @return a double value corresponding to the 99.9th percentile value of the given snapshot.
	 */
	double get999thPercentile();

	/**
	 * get the standard deviation of value from the snapshot.
	 *
	 * @return a double value corresponding to the standard deviation of values in the given snapshot.
	 */
	double getStdDev();

	/**
	 * get the median value of values in the snapshot.
	 *
	 * @return a double value corresponding to the median of values in the given snapshot.
	 */
	double getMedian();
}
