/*
 * Checks that starting the component makes the engine answer directed calls to the metric target.
 * Before preConfigurationInitialize the call fails with a reflective exception; after it, the
 * UPDATE_METRICS_INFO call returns a successful answer.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.tibco.ep.dtm.dispatch.DirectedTarget;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ComponentNotifierTest {
    @Test
    void startedEngineAnswersDirectedCalls() throws Exception {
        final MetricDirectedTargetParameter parameter =
                MetricDirectedTargetParameter.builder(MetricDirectedTarget.Method.UPDATE_METRICS_INFO).build();
        // This check assumes the component has not yet been started in this process.
        assertThrows(ReflectiveOperationException.class, () -> DirectedTarget.invoke(
                MetricDirectedTarget.METRIC_TARGET_NAME, TestEngine.ENGINE_NAME, parameter));

        new ComponentNotifier().preConfigurationInitialize();

        final MetricDirectedTargetReturn answer = (MetricDirectedTargetReturn) DirectedTarget.invoke(
                MetricDirectedTarget.METRIC_TARGET_NAME, TestEngine.ENGINE_NAME, parameter);
        assertTrue(answer.isSuccessful());
    }
}
