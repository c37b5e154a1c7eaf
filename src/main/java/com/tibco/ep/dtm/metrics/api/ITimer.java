package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.impl.TimerImpl;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * An aggregation of Counting, Sampling and Metered interfaces.
 */
public interface ITimer extends ICounting, ISampling, IMetered {
	/**
	 * Add a duration value to be recorded in this timer.
	 *
	 * @param duration the duration that needs to be added to the timer.
	 */
	public void addValue(Duration duration);

	/**
	 * Time a callable as an event.
	 *
	 * @param event  the event to time
	 * @param <T>    the return type of the {@code event}
	 * @return the return value of {@code event}
	 * @throws MetricException if timing the event fails
	 */
	<T> T time(Callable<T> event) throws MetricException;

	/**
	 * Time a supplier as an event.
	 *
	 * @param event  the event to time
	 * @param <T>    the return type of the {@code event}
	 * @return the return value of {@code event}
	 */
	<T> T time(Supplier<T> event);

	/**
	 * Time a runnable as an event.
	 *
	 * @param event  the event to time
	 */
	void time(Runnable event);

	/**
	 * Return a timer context that routes the value to the timer
	 *
	 * @return a timer context that records the elapsed time when closed
	 */
	TimeContext time();

	/**
	 * The returned builder has no name or description yet. Registry.register sets both before it
	 * calls build.
	 */
	static Builder builder() {
		return new Builder();
	}

	/**
	 * Builds the timer and allows setting the reservoir.
	 */
	class Builder extends AbstractMetricBuilder<ITimer> {
		private IReservoir reservoir;

		public Builder() {
			// The default reservoir is built eagerly: exponentially decaying, 1028 samples, alpha
			// 0.015. It is built even if withReservoir replaces it.
			this.reservoir = IExponentiallyDecayingReservoir.builder().build();
		}

		/**
		 * Allows the reservoir type to be changed from the default to something else
		 *
		 * @param reservoir a reservoir instance
		 * @return builder
		 */
		public Builder withReservoir(final IReservoir reservoir) {
			// This builder does not check the value; a null is stored as given.
			this.reservoir = reservoir;
			return this;
		}

		/**
		 * Build the object.
		 *
		 * @return a new Timer instance
		 */
		@Override
		public ITimer build() {
			// Uses the reservoir set last, together with the name and description stored by the
			// setters.
			return new TimerImpl(this.getName(), this.getDescription(), reservoir);
		}
	}
}
