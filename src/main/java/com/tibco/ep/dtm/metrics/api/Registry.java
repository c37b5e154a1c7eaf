package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.dtm.MetricDirectedTarget;
import com.tibco.ep.dtm.metrics.dtm.MetricsMessageBundles;

/**
 * The registration methods are brought together here to provide a single point of access for the registration process
 */
public final class Registry {

	// instance of the registry
	private static final Registry instance = new Registry();

	// constructor
	private Registry() {
		// nothing to do here
	}

	/**
	 * Get the user-facing registry
	 * @return the user-facing registry
	 */
	public static Registry getInstance() {
		// The single instance is created when the class loads, and every caller shares it.
		return instance;
	}


	/**
	 * Register a metric (e.g. call during constructor of bean and receive a metric ref to use).
	 *
	 * @param name        the name of the metric
	 * @param description the description of the metric
	 * @param builder     the builder for the metric type required
	 * @param <T>         the metric type the builder will return
	 * @param <U>         the builder type for the metric
	 * @return the metric
	 * @throws IllegalArgumentException if the name or description is not provided
	 */
	public <T extends IMetric, U extends AbstractMetricBuilder<T>> T register(
			final String name,
			final String description,
			final U builder) {
		// A name must be non-empty. A description only has to be non-null, so an empty string is
		// accepted.
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException(MetricsMessageBundles.METRIC_NAME_CAN_NOT_BE_NULL_ERROR);
		}
		if (description == null) {
			throw new IllegalArgumentException(MetricsMessageBundles.METRIC_DESCRIPTION_CAN_NOT_BE_NULL_ERROR);
		}

		// Both setters run before build so the metric receives these values. The builder keeps
		// them, so reusing it in another call overwrites them.
		builder.setName(name);
		builder.setDescription(description);

		// If build throws, as a gauge builder without a notifier does, no metric is registered.
		T metric = builder.build();

		// Registers the actual metric object
		MetricDirectedTarget.EngineMetricsGlobals.registerMetric(metric);

		return metric;
	}
}
