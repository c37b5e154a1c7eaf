package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.impl.CounterImpl;

/**
 * An interface which represents a counting metric that can be incremented and decremented
 */
public interface ICounter extends ICounting {
	/**
	 * Increase the counter by the given delta
	 *
	 * @param delta the amount by which the counter will be increased.
	 */
	void add(final long delta);

	/**
	 * Increase the counter by one
	 */
	void increment();

	/**
	 * Decrease the counter by one
	 */
	void decrement();

	/**
	 * Create a builder to set up a counter.
	 *
	 * @return a builder for the counter
	 */
	static ICounter.Builder builder() {
		return new ICounter.Builder();
	}

	/**
	 * A builder for Counter metric.
	 */
	class Builder extends AbstractMetricBuilder<ICounter> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public ICounter build() {
			// Name and description are whatever the setters last stored. Both stay null unless
			// Registry.register set them before calling build.
			return new CounterImpl(this.getName(), this.getDescription());
		}
	}
}
