/*
 * Checks each way of timing: addValue, and time with a Callable, a Supplier, a Runnable or an open
 * TimeContext, each add one to the count. A failing Callable is wrapped in MetricException with
 * the cause's message, and reset clears the count and the values.
 */
package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.dtm.TestEngine;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimerTest {
	@Test
	void timerRecordsEachWayOfTiming() throws MetricException {
		TestEngine.start();
		final ITimer timer = Registry.getInstance().register("fill", "time to fill an order",
				ITimer.builder().withReservoir(ISlidingWindowReservoir.builder().withSize(100).build()));
		timer.addValue(Duration.ofSeconds(2));
		assertEquals("filled", timer.time((Callable<String>) () -> "filled"));
		assertEquals("supplied", timer.time((Supplier<String>) () -> "supplied"));
		timer.time(() -> { });
		try (TimeContext context = timer.time()) {
			// The context is still open, so only four are counted; closing it at the end of the
			// block records the fifth.
			assertEquals(4, timer.getCount());
		}
		assertEquals(5, timer.getCount());
		assertEquals(2_000_000_000L, timer.getSnapshot().getMax());
		assertTrue(timer.getRates().getMeanMinuteRate() > 0);

		final MetricException failure = assertThrows(MetricException.class,
				() -> timer.time((Callable<String>) () -> {
					throw new IOException("disk full");
				}));
		assertEquals("disk full", failure.getMessage());

		timer.reset();
		assertEquals(0, timer.getCount());
		assertTrue(timer.getSnapshot().getValues().isEmpty());
	}
}
