package com.tibco.ep.dtm.metrics.api;

import java.io.Serializable;
import java.time.Duration;

/**
 * An interface that represents a reservoir of sampled values.
 */
public interface IReservoir extends Serializable {
	/**
	 * Default number of samples a Reservoir will keep.
	 */
	int DEFAULT_NUMBER_OF_SAMPLES = 1028;

	/**
	 * Duration of a window size for duration-based window reservoirs.
	 */
	Duration DEFAULT_DURATION_SECONDS = Duration.ofSeconds(100);

	/**
	 * A getter that returns the kind of reservoir.
	 *
	 * @return the reservoir type associated with this instance.
	 */
	ReservoirType getReservoirType();
}
