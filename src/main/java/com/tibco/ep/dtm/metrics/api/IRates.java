package com.tibco.ep.dtm.metrics.api;

import java.io.Serializable;

/**
 * Interface that collects meter rates.
 */
public interface IRates extends Serializable {
	/**
	 * Getter responsible for returning one minute rate metric value.
	 *
	 * @return a double containing the one minute rate metric.
	 */
	double getOneMinuteRate();

	/**
	 * Getter responsible for returning five minute rate metric value.
	 *
	 * @return a double value containing the five minute rate metric.
	 */
	double getFiveMinuteRate();

	/**
	 * Getter responsible for returning fifteen minute rate metric value.
	 *
	 * @return a double value containing the fifteen minute rate metric.
	 */
	double getFifteenMinuteRate();

	/**
	 * Getter responsible for returning mean rate metric value.
	 *
	 * @return a double value containing the mean rate metric.
	 */
	double getMeanMinuteRate();
}
