/*
 * Checks that a registered gauge asks its notifier on every read. A MetricException from the
 * notifier reaches the caller as an IllegalArgumentException with the same message, and
 * registering a gauge builder with no notifier is refused.
 */
package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.dtm.MetricsMessageBundles;
import com.tibco.ep.dtm.metrics.dtm.TestEngine;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class GaugeTest {
	@Test
	void gaugeReadsItsNotifier() {
		TestEngine.start();
		final AtomicInteger depth = new AtomicInteger(3);
		final IGauge<Integer> gauge = Registry.getInstance().register("depth", "queue depth",
				IGauge.builder(Integer.class).withNotifier(() -> {
					if (depth.get() < 0) {
						throw new MetricException("queue closed");
					}
					return depth.get();
				}));
		assertEquals(3, gauge.getValue());
		depth.set(8);
		assertEquals(8, gauge.getValue());

		depth.set(-1);
		// Depth -1 makes the notifier throw; the test checks the message text, not the cause.
		assertEquals("queue closed", assertThrows(IllegalArgumentException.class, gauge::getValue).getMessage());
		assertEquals(MetricsMessageBundles.IGAUGENOTIFIER_CAN_NOT_BE_NULL_ERROR, assertThrows(IllegalArgumentException.class,
				() -> Registry.getInstance().register("silent", "no notifier", IGauge.builder(Integer.class))).getMessage());
	}
}
