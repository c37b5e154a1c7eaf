/*
 * Checks that DtmGaugeIPC reads its notifier on every getValue, so a changed level shows at once.
 * A MetricException from the notifier becomes an IllegalStateException whose message is the gauge
 * error text with the notifier's message filled in.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.tibco.ep.dtm.metrics.api.MetricException;
import org.junit.jupiter.api.Test;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DtmGaugeIPCTest {
    @Test
    void valueComesFromTheNotifierOnEveryCall() {
        final AtomicInteger level = new AtomicInteger(1);
        final DtmGaugeIPC<Integer> gauge = new DtmGaugeIPC<>("level", () -> {
            if (level.get() < 0) {
                throw new MetricException("sensor offline");
            }
            return level.get();
        });
        assertEquals(1, gauge.getValue());
        level.set(2);
        assertEquals(2, gauge.getValue());

        level.set(-1);
        final IllegalStateException failure = assertThrows(IllegalStateException.class, gauge::getValue);
        assertEquals(MessageFormat.format(MetricsMessageBundles.CAN_NOT_ACCESS_GAUGE_VALUE_ERROR, "sensor offline"),
                failure.getMessage());
        // Pins the formatted text itself, so a change to the message bundle's wording also fails
        // here.
        assertEquals("Can not access the gauge value: sensor offline", failure.getMessage());
    }
}
