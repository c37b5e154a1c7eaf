package com.tibco.ep.dtm.metrics.dtm;

import com.tibco.ep.dtm.dispatch.DirectedTarget;
import com.tibco.ep.dtm.metrics.api.ICounter;
import com.tibco.ep.dtm.metrics.api.IGauge;
import com.tibco.ep.dtm.metrics.api.IHistogram;
import com.tibco.ep.dtm.metrics.api.IMeter;
import com.tibco.ep.dtm.metrics.api.ITimer;
import com.tibco.ep.dtm.metrics.api.Registry;
import org.junit.jupiter.api.Test;

import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MetricDirectedTargetTest {
    @Test
    void resetStartsMetricsOverAllOrByNameAndPassesOverGauges() throws Exception {
        TestEngine.start();
        final Registry registry = Registry.getInstance();
        final ICounter hits = registry.register("web.hits", "requests", ICounter.builder());
        final IHistogram sizes = registry.register("web.sizes", "request sizes", IHistogram.builder());
        final IGauge<Integer> load = registry.register("web.load", "load", IGauge.builder(Integer.class).withNotifier(() -> 7));
        final IMeter calls = registry.register("db.calls", "calls", IMeter.builder());
        final ITimer time = registry.register("db.time", "call time", ITimer.builder());
        hits.add(3);
        sizes.addValue(10);
        calls.markEvent(2);
        time.addValue(Duration.ofMillis(4));

        reset("web");
        assertEquals(0, hits.getCount());
        assertEquals(0, sizes.getCount());
        assertEquals(2, calls.getCount());
        assertEquals(1, time.getCount());

        reset(null);
        assertEquals(0, calls.getCount());
        assertEquals(0, time.getCount());
        assertEquals(7, load.getValue());
    }

    private static void reset(final String name) throws ReflectiveOperationException {
        final MetricDirectedTargetReturn answer = (MetricDirectedTargetReturn) DirectedTarget.invoke(
                MetricDirectedTarget.METRIC_TARGET_NAME, TestEngine.ENGINE_NAME,
                MetricDirectedTargetParameter.builder(MetricDirectedTarget.Method.RESET_METRIC).withMetricName(name).build());
        assertTrue(answer.isSuccessful());
    }
}
