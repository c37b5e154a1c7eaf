package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.impl.HistogramImpl;

/**
 * An interface which represents a histogram type of metric.
 */
public interface IHistogram extends ICounting, ISampling {
	/**
	 * Add a recorded value for this histogram to sample from. The
	 * data passed should be presumed to be information that should
	 * be aggregated and reported.
	 *
	 * @param value a long representing the recorded data.
	 */
	public void addValue(long value);

	/**
	 * Build a new builder for histogram.
	 *
	 * @return End user histogram builder
	 */
	static Builder builder() {
		return new Builder();
	}

	/**
	 * Builds the histogram based on the reservoir type and uses an exponentially decaying reservoir if none is specified.
	 */
	class Builder extends AbstractMetricBuilder<IHistogram> {
		private IReservoir reservoir;

		/**
		 * Constructor for class.
		 */
		public Builder() {
			// The default reservoir is built eagerly for every builder, even if withReservoir
			// later replaces it.
			this.reservoir = IExponentiallyDecayingReservoir.builder().build();
		}

		/**
		 * Allows the reservoir type to be changed from the default to something else
		 *
		 * @param reservoir a reservoir instance
		 * @return builder
		 */
		public Builder withReservoir(IReservoir reservoir) {
			// This builder does not check the value; a null is stored as given.
			this.reservoir = reservoir;
			return this;
		}

		/**
		 * Build the object.
		 *
		 * @return a new Histogram instance
		 */
		@Override
		public IHistogram build() {
			// Uses whichever reservoir was set last. The default is exponentially decaying with
			// 1028 samples and an alpha of 0.015.
			return new HistogramImpl(this.getName(), this.getDescription(), this.reservoir);
		}

	}
}
