package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.impl.SlidingTimeWindowReservoir;

import java.time.Duration;

/**
 * A duration bounded reservoir
 */
public interface ISlidingTimeWindowReservoir extends IReservoir {
	/**
	 * Obtain a builder which can be used to construct Sliding Time Window reservoirs with the given parameters.
	 * <p>
	 * Default values are used where parameters are not specified.
	 *
	 * @return The builder which is used to create the reservoirs.
	 */
	static ISlidingTimeWindowReservoir.Builder builder() {
		return new ISlidingTimeWindowReservoir.Builder();
	}

	/**
	 * A builder for creating sliding time window reservoirs with the given parameters.
	 */
	class Builder extends AbstractReservoirBuilder<ISlidingTimeWindowReservoir> {
		private Duration windowSize;

		public Builder() {
			// The default window is 100 seconds.
			this.windowSize = IReservoir.DEFAULT_DURATION_SECONDS;
		}

		/**
		 * Specifies the window size of the reservoir.
		 *
		 * @param windowSize duration of the window to track
		 * @return builder with the window size
		 */
		public ISlidingTimeWindowReservoir.Builder withDuration(final Duration windowSize) {
			// The duration is not validated here. Null, zero or negative values reach the
			// reservoir unchanged.
			this.windowSize = windowSize;
			return this;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public ISlidingTimeWindowReservoir build() {
			// Each call creates a new reservoir from the current window.
			return new SlidingTimeWindowReservoir(windowSize);
		}
	}
}
