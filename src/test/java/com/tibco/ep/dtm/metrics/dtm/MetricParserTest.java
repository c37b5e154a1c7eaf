/*
 * Round-trips one Dropwizard metric of each kind through MetricParser's Jackson mapper: writes the
 * map to JSON, reads it back as metrics, writes again and requires the same text. The
 * LinkedHashMap keeps the key order fixed, so the two strings can be compared directly.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.codahale.metrics.Counter;
import com.codahale.metrics.ExponentiallyDecayingReservoir;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MetricParserTest {
    @Test
    void metricsReadBackWriteTheSameJson() throws Exception {
        final Counter counter = new Counter();
        counter.inc(3);
        final Histogram histogram = new Histogram(new ExponentiallyDecayingReservoir());
        final Timer timer = new Timer(new ExponentiallyDecayingReservoir());
        // The histogram gets the squares 1 to 400 and the timer 1 to 20 ms, so their snapshots
        // have spread-out values to carry.
        for (int value = 1; value <= 20; value++) {
            histogram.update(value * value);
            timer.update(Duration.ofMillis(value));
        }
        final Meter meter = new Meter();
        meter.mark(5);
        final Map<String, Metric> metrics = new LinkedHashMap<>();
        metrics.put("counter", counter);
        // The gauge is a lambda, so its value "up" must be rebuilt from the JSON alone.
        metrics.put("gauge", (Gauge<String>) () -> "up");
        metrics.put("histogram", histogram);
        metrics.put("meter", meter);
        metrics.put("timer", timer);

        final ObjectMapper mapper = MetricParser.getMapper();
        final String json = mapper.writeValueAsString(metrics);
        // The TypeReference keeps the generic type, so the mapper knows to build a Metric for each
        // value.
        final Map<String, Metric> read = mapper.readValue(json, new TypeReference<Map<String, Metric>>() { });
        // Comparing text means any field lost or changed on reading shows up as a difference.
        assertEquals(json, mapper.writeValueAsString(read));
    }
}
