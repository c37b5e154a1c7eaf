/*
 * Checks what Registry.register refuses and what unregistering does. A null or empty name and a
 * null description are refused with their own messages, while an empty description is allowed. A
 * name already held on this engine is refused even for a different metric kind, until its holder
 * is unregistered; after that, the old handle refuses every further call.
 */
package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.dtm.MetricsMessageBundles;
import com.tibco.ep.dtm.metrics.dtm.TestEngine;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.text.MessageFormat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RegistryTest {
	private final Registry registry = Registry.getInstance();

	@BeforeAll
	static void start() {
		TestEngine.start();
	}

	@Test
	void registerRefusesMissingNamesAndDescriptionsAndNamesAlreadyHeld() {
		assertEquals(MetricsMessageBundles.METRIC_NAME_CAN_NOT_BE_NULL_ERROR, assertThrows(IllegalArgumentException.class,
				() -> registry.register(null, "requests", ICounter.builder())).getMessage());
		assertEquals(MetricsMessageBundles.METRIC_NAME_CAN_NOT_BE_NULL_ERROR, assertThrows(IllegalArgumentException.class,
				() -> registry.register("", "requests", ICounter.builder())).getMessage());
		assertEquals(MetricsMessageBundles.METRIC_DESCRIPTION_CAN_NOT_BE_NULL_ERROR, assertThrows(IllegalArgumentException.class,
				() -> registry.register("requests", null, ICounter.builder())).getMessage());

		final ICounter requests = registry.register("requests", "", ICounter.builder());
		final IllegalArgumentException held = assertThrows(IllegalArgumentException.class,
				() -> registry.register("requests", "again", IMeter.builder()));
		assertEquals(MessageFormat.format(MetricsMessageBundles.METRIC_REGISTERED_ERROR, "requests", TestEngine.ENGINE_NAME),
				held.getMessage());

		requests.unregister();
		// The new meter under the freed name starts with a count of 0.
		assertEquals(0, registry.register("requests", "again", IMeter.builder()).getCount());
	}

	@Test
	void unregisteredMetricRefusesEveryCall() {
		final IHistogram sizes = registry.register("sizes", "request sizes", IHistogram.builder());
		assertTrue(sizes.unregister());
		// unregister answers true only the first time; the second call finds the metric already
		// removed.
		assertFalse(sizes.unregister());
		// Calls after unregistering throw IllegalStateException, not the IllegalArgumentException
		// that register throws.
		final IllegalStateException failure = assertThrows(IllegalStateException.class, () -> sizes.addValue(1));
		assertEquals(MessageFormat.format(MetricsMessageBundles.METRIC_UNREGISTERED_ERROR, "sizes"), failure.getMessage());
		assertThrows(IllegalStateException.class, sizes::getCount);
		assertThrows(IllegalStateException.class, sizes::getSnapshot);
	}
}
