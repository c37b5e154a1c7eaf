package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.dtm.MetricsMessageBundles;
import com.tibco.ep.dtm.metrics.impl.ExponentiallyDecayingReservoir;

import java.text.MessageFormat;

/**
 * An implementation of the exponentially decaying object Reservoir interface.
 */
public interface IExponentiallyDecayingReservoir extends IReservoir {
	/**
	 * Default alpha used by the builder when none is specified.
	 */
	double DEFAULT_ALPHA = 0.015;

	/**
	 * Obtain a builder which can be used to construct exponential decay reservoirs with the given parameters.
	 * <p>
	 * Default values are used where parameters are not specified.
	 *
	 * @return The builder which is used to create the reservoirs.
	 */
	static IExponentiallyDecayingReservoir.Builder builder() {
		return new IExponentiallyDecayingReservoir.Builder();
	}

	/**
	 * A builder for creating exponential decay reservoirs with the given parameters.
	 */
	class Builder extends AbstractReservoirBuilder<IExponentiallyDecayingReservoir> {
		private int size;
		private double alpha;

		public Builder() {
			// These defaults apply when withSize or withAlpha is never called: 1028 samples and an
			// alpha of 0.015.
			this.size = IReservoir.DEFAULT_NUMBER_OF_SAMPLES;
			this.alpha = DEFAULT_ALPHA;
		}

		/**
		 * Specifies the number of samples to store in the reservoir. This bounds the maximum memory that it uses.
		 *
		 * @param size number of samples in the reservoir.
		 * @return builder with the sample size
		 */
		public IExponentiallyDecayingReservoir.Builder withSize(final int size) {
			// Zero and negative sizes are rejected. When this throws, the builder keeps its
			// previous size.
			if (size < 1) {
				throw new IllegalArgumentException(MessageFormat
						.format(MetricsMessageBundles.VALUE_MUST_BE_POSITIVE_ERROR, "size of"
								, ReservoirType.EXPONENTIALLY_DECAYING.name(), size));
			}
			this.size = size;
			return this;
		}

		/**
		 * Specifies the exponential decay factor of the reservoir.
		 *
		 * @param alpha exponential decay factor of the reservoir, must be positive.
		 * @return builder with the alpha value
		 */
		public IExponentiallyDecayingReservoir.Builder withAlpha(final double alpha) {
			// Alpha must be strictly greater than zero, so 0 is rejected. A NaN compares false
			// with <= 0 and so passes this check.
			if (alpha <= 0) {
				throw new IllegalArgumentException(MessageFormat
						.format(MetricsMessageBundles.VALUE_MUST_BE_POSITIVE_ERROR, "alpha of",
								ReservoirType.EXPONENTIALLY_DECAYING.name(), alpha));
			}
			this.alpha = alpha;
			return this;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public IExponentiallyDecayingReservoir build() {
			// Each call creates a new reservoir from the current size and alpha.
			return new ExponentiallyDecayingReservoir(size, alpha);
		}
	}
}
