/*
 * Sends metric directed calls to the target on TestEngine.ENGINE_NAME and checks what they do to
 * metrics registered through the shared Registry. One test resets metrics by name and then all at
 * once. The other makes a name look held by another engine, then releases it, and checks whether a
 * local register of that name is refused.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.tibco.ep.dtm.dispatch.DirectedTarget;
import com.tibco.ep.dtm.metrics.api.ICounter;
import com.tibco.ep.dtm.metrics.api.IGauge;
import com.tibco.ep.dtm.metrics.api.IHistogram;
import com.tibco.ep.dtm.metrics.api.IMeter;
import com.tibco.ep.dtm.metrics.api.ITimer;
import com.tibco.ep.dtm.metrics.api.Registry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MetricDirectedTargetTest {
    /**
     * Runs once for the class, so both tests share one started component and the JVM-wide
     * Registry.
     */
    @BeforeAll
    static void startEngine() {
        TestEngine.start();
    }

    @Test
    void resetStartsMetricsOverAllOrByNameAndPassesOverGauges() throws Exception {
        final Registry registry = Registry.getInstance();
        final ICounter hits = registry.register("web.hits", "requests", ICounter.builder());
        final IHistogram sizes = registry.register("web.sizes", "request sizes", IHistogram.builder());
        final IGauge<Integer> load = registry.register("web.load", "load", IGauge.builder(Integer.class).withNotifier(() -> 7));
        final IMeter calls = registry.register("db.calls", "calls", IMeter.builder());
        final ITimer time = registry.register("db.time", "call time", ITimer.builder());
        // Gives every non-gauge metric a nonzero count: hits 3, sizes one value, calls 2 events,
        // time one duration.
        hits.add(3);
        sizes.addValue(10);
        calls.markEvent(2);
        time.addValue(Duration.ofMillis(4));

        // Only the web metrics go to zero; db.calls keeps its 2 and db.time its single sample.
        reset("web");
        assertEquals(0, hits.getCount());
        assertEquals(0, sizes.getCount());
        assertEquals(2, calls.getCount());
        assertEquals(1, time.getCount());

        // A null name resets everything left. The gauge still reads 7 because its value comes from
        // its notifier, not from stored state.
        reset(null);
        assertEquals(0, calls.getCount());
        assertEquals(0, time.getCount());
        assertEquals(7, load.getValue());
    }

    @Test
    void nameRefusedWhileAnotherEngineHeldItIsGrantedOnceThatEngineLetsItGo() throws Exception {
        // After this call the name "shared" counts as held by Other::engine, so a local register
        // fails with that engine in the message.
        assertTrue(nameCall(MetricDirectedTarget.Method.CHECK_IF_NAME_EXISTS_NODE, "Other::engine").isSuccessful());
        final Registry registry = Registry.getInstance();
        final IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> registry.register("shared", "held elsewhere", ICounter.builder()));
        assertTrue(refused.getMessage().contains("Other::engine"));

        // Releasing Other::engine's hold lets the local register succeed, and unregistering frees
        // "shared" again.
        assertTrue(nameCall(MetricDirectedTarget.Method.UNREGISTER_METRIC, "Other::engine").isSuccessful());
        assertTrue(registry.register("shared", "held here now", ICounter.builder()).unregister());
    }

    /**
     * Always asks about the metric name "shared". The cast relies on the target answering with a
     * MetricDirectedTargetReturn.
     */
    private static MetricDirectedTargetReturn nameCall(final MetricDirectedTarget.Method method, final String engine)
            throws ReflectiveOperationException {
        return (MetricDirectedTargetReturn) DirectedTarget.invoke(MetricDirectedTarget.METRIC_TARGET_NAME,
                TestEngine.ENGINE_NAME,
                MetricDirectedTargetParameter.builder(method).withMetricName("shared").withEngineName(engine).build());
    }

    /**
     * A null name is passed through as is and means every metric. Asserting success here makes a
     * failed reset fail the test at the call.
     */
    private static void reset(final String name) throws ReflectiveOperationException {
        final MetricDirectedTargetReturn answer = (MetricDirectedTargetReturn) DirectedTarget.invoke(
                MetricDirectedTarget.METRIC_TARGET_NAME, TestEngine.ENGINE_NAME,
                MetricDirectedTargetParameter.builder(MetricDirectedTarget.Method.RESET_METRIC).withMetricName(name).build());
        assertTrue(answer.isSuccessful());
    }
}
