package com.tibco.ep.dtm.metrics.api;

import java.time.Duration;

/**
 * Times a section of code and records the elapsed time in a timer when closed.
 */
public final class TimeContext implements AutoCloseable {
	private final ITimer timer;
	private final long startTime;

	/**
	 * Configures a context for timer.
	 *
	 * @param timer the {@link ITimer} instance to log the metrics on
	 */
	public TimeContext(final ITimer timer) {
		this.timer = timer;
		// nanoTime serves only for measuring elapsed time; it does not give a wall-clock instant.
		startTime = System.nanoTime();
	}


	/**
	 * Record the time elapsed since construction in the timer.
	 */
	@Override
	public void close() {
		// Every close adds a value. Closing twice records two durations, both measured from the
		// same start.
		long elapsedTime = System.nanoTime() - startTime;
		timer.addValue(Duration.ofNanos(elapsedTime));
	}
}
