/*
 * Runs values 1 to 10 through a histogram on each kind of reservoir and checks count, values, min
 * and max, then checks that reset empties them. It also checks a mean, a window shorter than the
 * data, and the messages the reservoir builders give for a size or alpha of zero.
 */
package com.tibco.ep.dtm.metrics.api;

import com.tibco.ep.dtm.metrics.dtm.MetricsMessageBundles;
import com.tibco.ep.dtm.metrics.dtm.TestEngine;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.LongStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HistogramTest {
	private static final List<Long> ONE_TO_TEN = LongStream.rangeClosed(1, 10).boxed().toList();

	@BeforeAll
	static void start() {
		TestEngine.start();
	}

	@Test
	void everyReservoirSamplesCountsAndResets() {
		final Map<String, IReservoir> reservoirs = Map.of(
				"exponential", IExponentiallyDecayingReservoir.builder().withSize(100).withAlpha(0.5).build(),
				"window", ISlidingWindowReservoir.builder().withSize(100).build(),
				"time window", ISlidingTimeWindowReservoir.builder().withDuration(Duration.ofMinutes(1)).build(),
				"time window array", ISlidingTimeWindowArrayReservoir.builder().withDuration(Duration.ofMinutes(1)).build(),
				"uniform", IUniformReservoir.builder().withSize(100).build());
		// Map.of has no fixed order, so each assertion carries the reservoir's name to show which
		// one failed.
		reservoirs.forEach((name, reservoir) -> {
			final IHistogram histogram = record(name, reservoir);
			assertEquals(10, histogram.getCount(), name);
			assertEquals(ONE_TO_TEN, histogram.getSnapshot().getValues(), name);
			assertEquals(1, histogram.getSnapshot().getMin(), name);
			assertEquals(10, histogram.getSnapshot().getMax(), name);

			histogram.reset();
			assertEquals(0, histogram.getCount(), name);
			assertEquals(List.of(), histogram.getSnapshot().getValues(), name);
		});

		// Ten values summing to 55 give a mean of 5.5.
		assertEquals(5.5, record("mean", ISlidingWindowReservoir.builder().withSize(100).build()).getSnapshot().getMean());
		// A window of 3 keeps only the newest three of the ten: 8, 9 and 10.
		assertEquals(List.of(8L, 9L, 10L),
				record("last three", ISlidingWindowReservoir.builder().withSize(3).build()).getSnapshot().getValues());
	}

	@Test
	void reservoirBuildersRefuseSizesBelowOneAndAlphaOfZero() {
		// The message is formatted from what is checked, the reservoir type and the refused value.
		assertEquals(MessageFormat.format(MetricsMessageBundles.VALUE_MUST_BE_POSITIVE_ERROR, "size of", "SLIDING_WINDOW", 0),
				assertThrows(IllegalArgumentException.class, () -> ISlidingWindowReservoir.builder().withSize(0)).getMessage());
		assertThrows(IllegalArgumentException.class, () -> IUniformReservoir.builder().withSize(0));
		assertThrows(IllegalArgumentException.class, () -> IExponentiallyDecayingReservoir.builder().withSize(0));
		// The expected text uses the double 0.0, because withAlpha takes a double.
		assertEquals(MessageFormat.format(MetricsMessageBundles.VALUE_MUST_BE_POSITIVE_ERROR, "alpha of",
				"EXPONENTIALLY_DECAYING", 0.0), assertThrows(IllegalArgumentException.class,
				() -> IExponentiallyDecayingReservoir.builder().withAlpha(0)).getMessage());
	}

	/**
	 * Each call must use a name not yet held, since register refuses a held one; every name passed
	 * here differs.
	 */
	private static IHistogram record(final String name, final IReservoir reservoir) {
		final IHistogram histogram = Registry.getInstance().register(name, "values 1 to 10",
				IHistogram.builder().withReservoir(reservoir));
		ONE_TO_TEN.forEach(histogram::addValue);
		return histogram;
	}
}
