package com.tibco.ep.dtm.metrics.api;

/**
 * Interface for meters.
 */
public interface IMetered extends IMetric {
	/**
	 * get rates method returns a IRates.
	 *
	 * @return IRates which is the mechanism to determine rates associated with
	 * ingesting metered events.
	 */
	IRates getRates();
}
