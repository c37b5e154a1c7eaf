package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.impl.SlidingTimeWindowArrayReservoir;

import java.time.Duration;

/**
 * A duration bounded array based reservoir
 */
public interface ISlidingTimeWindowArrayReservoir extends IReservoir {
	/**
	 * Obtain a builder which can be used to construct Sliding Time Window Array reservoirs with the given parameters.
	 * <p>
	 * Default values are used where parameters are not specified.
	 *
	 * @return The builder which is used to create the reservoirs.
	 */
	static ISlidingTimeWindowArrayReservoir.Builder builder() {
		return new ISlidingTimeWindowArrayReservoir.Builder();
	}

	/**
	 * A builder for creating sliding time window array reservoirs with the given parameters.
	 */
	class Builder extends AbstractReservoirBuilder<ISlidingTimeWindowArrayReservoir> {
		private Duration windowSize;

		public Builder() {
			// The default window is 100 seconds.
			this.windowSize = IReservoir.DEFAULT_DURATION_SECONDS;
		}

		/**
		 * Specifies the window size of the reservoir.
		 *
		 * @param windowSize duration of the window
		 * @return builder with the window size
		 */
		public ISlidingTimeWindowArrayReservoir.Builder withDuration(Duration windowSize) {
			// Unlike the size-based builders, this does not validate the duration. Null, zero or
			// negative durations reach the reservoir as given.
			this.windowSize = windowSize;
			return this;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public ISlidingTimeWindowArrayReservoir build() {
			// Each call creates a new reservoir using the duration set last.
			return new SlidingTimeWindowArrayReservoir(windowSize);
		}
	}
}
