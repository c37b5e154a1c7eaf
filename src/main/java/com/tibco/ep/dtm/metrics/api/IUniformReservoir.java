package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.dtm.MetricsMessageBundles;
import com.tibco.ep.dtm.metrics.impl.UniformReservoir;

import java.text.MessageFormat;

/**
 * A fixed array based reservoir that randomly samples incoming values
 */
public interface IUniformReservoir extends IReservoir {
	/**
	 * Obtain a builder which can be used to construct Uniform reservoirs with the given parameters.
	 * <p>
	 * Default values are used where parameters are not specified.
	 *
	 * @return The builder which is used to create the reservoirs.
	 */
	static IUniformReservoir.Builder builder() {
		return new IUniformReservoir.Builder();
	}

	/**
	 * A builder for creating uniform reservoirs with the given parameters.
	 */
	class Builder extends AbstractReservoirBuilder<IUniformReservoir> {
		private int size;

		public Builder() {
			// The default is 1028 samples when withSize is never called.
			this.size = IReservoir.DEFAULT_NUMBER_OF_SAMPLES;
		}

		/**
		 * Specifies the number of samples to store in the reservoir. This bounds the maximum memory that it uses.
		 *
		 * @param size number of samples in the reservoir.
		 * @return builder with the sample size
		 */
		public IUniformReservoir.Builder withSize(final int size) {
			// Sizes below 1 are rejected. When this throws, the builder keeps its previous size.
			if (size < 1) {
				throw new IllegalArgumentException(MessageFormat
						.format(MetricsMessageBundles.VALUE_MUST_BE_POSITIVE_ERROR, "size of"
								, ReservoirType.UNIFORM.name(), size));
			}
			this.size = size;
			return this;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public IUniformReservoir build() {
			// Each call creates a new reservoir from the current size.
			return new UniformReservoir(size);
		}
	}
}
