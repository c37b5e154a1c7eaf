/*
 * Checks that a counter's operations add up and that reset clears it. Two increments, a decrement
 * and add(5) give 6, and reset brings the count to 0 with a reset timestamp no earlier than just
 * before the call.
 */
package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.dtm.TestEngine;
import org.junit.jupiter.api.Test;

import java.time.Instant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class CounterTest {
	@Test
	void counterCountsAndResets() {
		TestEngine.start();
		final ICounter counter = Registry.getInstance().register("orders", "orders taken", ICounter.builder());
		counter.increment();
		counter.increment();
		counter.decrement();
		counter.add(5);
		assertEquals(6, counter.getCount());

		final Instant beforeReset = Instant.now();
		counter.reset();
		assertEquals(0, counter.getCount());
		assertFalse(counter.getLastResetTimeStamp().isBefore(beforeReset));
	}
}
