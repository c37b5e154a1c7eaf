/*
 * Checks a meter under both moving average types. Marking one and then four events gives a count
 * of 5 and a positive mean rate, a negative mark is refused with a message naming the meter and
 * the value, and reset brings the count and the mean rate back to 0.
 */
package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.dtm.MetricsMessageBundles;
import com.tibco.ep.dtm.metrics.dtm.TestEngine;
import org.junit.jupiter.api.Test;

import java.text.MessageFormat;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MeterTest {
	@Test
	void meterMarksEventsWithEitherMovingAverage() {
		TestEngine.start();
		for (MovingAverageType type : List.of(MovingAverageType.EXPONENTIAL, MovingAverageType.SLIDING_TIME_WINDOW)) {
			// The type is part of the name, so the two meters are registered under different
			// names.
			final String name = "payments " + type;
			final IMeter meter = Registry.getInstance().register(name, "payments received",
					IMeter.builder().withMovingAverage(type));
			meter.markEvent();
			meter.markEvent(4);
			assertEquals(5, meter.getCount(), name);
			assertTrue(meter.getRates().getMeanMinuteRate() > 0, name);

			assertEquals(MessageFormat.format(MetricsMessageBundles.VALUE_MUST_BE_POSITIVE_ERROR, "mark event of meter:", name, -1),
					assertThrows(IllegalArgumentException.class, () -> meter.markEvent(-1)).getMessage());

			meter.reset();
			assertEquals(0, meter.getCount(), name);
			assertEquals(0, meter.getRates().getMeanMinuteRate(), name);
		}
	}
}
