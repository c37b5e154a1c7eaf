package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.dtm.MetricsMessageBundles;
import com.tibco.ep.dtm.metrics.impl.GaugeImpl;

import java.io.Serializable;

/**
 * An interface for Gauge implementations
 */
public interface IGauge<T extends Serializable> extends IMetric {
	/**
	 * Returns the currently sampled gauge value
	 *
	 * @return the current value
	 */
	T getValue();

	/**
	 * Create a new builder to build a new Gauge.
	 * <p>
	 * The type parameter {@code T} will be inferred from the {@code clazz} argument.
	 *
	 * @param clazz the class representing the gauge parameter type. (used for type inference only).
	 * @return a builder
	 */
	static <T extends Serializable> IGauge.Builder<T> builder(final Class<T> clazz) {
		// The clazz argument only fixes T at the call site; it is neither stored nor checked. The
		// private constructor makes this the only way to get a builder.
		return new IGauge.Builder<>();
	}

	/**
	 * A builder for Gauge metric.
	 *
	 * @param <T> the type of the metric
	 */
	class Builder<T extends Serializable> extends AbstractMetricBuilder<IGauge<T>> {
		private IGaugeNotifier<T> notifier;

		/**
		 * Default constructor
		 */
		private Builder() {
		}

		/**
		 * Set the supplier that provides the value for the gauge.
		 *
		 * @param notifier the value provider
		 * @return the builder
		 */
		public IGauge.Builder<T> withNotifier(final IGaugeNotifier<T> notifier) {
			this.notifier = notifier;
			return this;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public IGauge<T> build() {
			// A notifier has no default. Without one, build throws and Registry.register never
			// reaches registration.
			if (notifier == null) {
				throw new IllegalArgumentException(MetricsMessageBundles.IGAUGENOTIFIER_CAN_NOT_BE_NULL_ERROR);
			}
			return new GaugeImpl<>(this.getName(), this.getDescription(), notifier);
		}
	}
}
