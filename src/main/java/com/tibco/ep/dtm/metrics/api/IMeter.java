package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.impl.MeterImpl;

/**
 * A meter measures throughput of events. This is often represented as a count of the number of times some event has occurred.
 */
public interface IMeter extends IMetered, ICounting {
	/**
	 * Mark a single occurrence of an event.
	 */
	public void markEvent();

	/**
	 * Mark a multiple occurrences of an event.
	 *
	 * @param value adds this long value to the meter.
	 * @throws IllegalArgumentException if <code>value</code> is negative.
	 */
	public void markEvent(long value) throws IllegalArgumentException;

	/**
	 * Build a new meter builder.
	 *
	 * @return a meter builder instance
	 */
	static Builder builder() {
		return new Builder();
	}

	/**
	 * Builds the meter and allows setting the moving average type.
	 */
	class Builder extends AbstractMetricBuilder<IMeter> {
		private MovingAverageType movingAverageType;
		/**
		 * Constructor for class.
		 */
		public Builder() {
			// EXPONENTIAL is the default. The deprecated constants are never chosen here.
			this.movingAverageType = MovingAverageType.EXPONENTIAL;
		}

		/**
		 * Allows selection of the model used for recorded moving averages.
		 *
		 * @param movingAverageType the moving average type to be used for the meter.
		 * @return builder instance to this class.
		 */
		public Builder withMovingAverage(final MovingAverageType movingAverageType) {
			// Any value is stored without a check, including null and the deprecated constants.
			this.movingAverageType = movingAverageType;
			return this;
		}

		/**
		 * Build the object.
		 *
		 * @return a new Meter instance
		 */
		@Override
		public IMeter build() {
			// Name and description are whatever Registry.register set before calling build.
			return new MeterImpl(this.getName(), this.getDescription(), movingAverageType);
		}
	}
}
