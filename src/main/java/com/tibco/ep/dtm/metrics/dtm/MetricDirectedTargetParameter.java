/*
 * Describes one request to the metric directed target: which Method to run, plus the engine and
 * metric names it concerns. Callers build it through Builder, and the target's handlers read it
 * back through the getters.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;

public final class MetricDirectedTargetParameter extends DirectedTargetParameter {
    private final MetricDirectedTarget.Method method;
    private final String engineName;
    private final String metricName;

    /**
     * Either name may be null, and which one is needed depends on the method. RESET_METRIC treats
     * a null metric name as "all metrics". CHECK_IF_NAME_EXISTS_NODE asserts that both names are
     * set. UNREGISTER_METRIC uses both names. The two update methods use neither.
     */
    public MetricDirectedTargetParameter(final MetricDirectedTarget.Method method,
                                         final String engineName, final String metricName) {
        this.method = method;
        this.engineName = engineName;
        this.metricName = metricName;
    }

    /**
     * Package-private, because only the target's handlers read the names.
     */
    String getMetricName() {
        return this.metricName;
    }

    String getEngineName() {
        return this.engineName;
    }


    public MetricDirectedTarget.Method getMethod() {
        return this.method;
    }

    /**
     * Any name that is not set stays null in the built parameter.
     */
    public static class Builder {
        private final MetricDirectedTarget.Method method;
        private String metricName = null;
        private String engineName = null;

        public Builder(final MetricDirectedTarget.Method method) {
            this.method = method;
        }

        public Builder withMetricName(final String metricName) {
            this.metricName = metricName;
            return this;
        }

        public Builder withEngineName(final String engineName) {
            this.engineName = engineName;
            return this;
        }

        public MetricDirectedTargetParameter build() {
            return new MetricDirectedTargetParameter(method, engineName, metricName);
        }
    }

    public static Builder builder(final MetricDirectedTarget.Method method) {
        return new Builder(method);
    }

    /**
     * Leaves out engineName, and shows a null metric name as empty quotes.
     */
    @Override public String toString() {
        return "MetricDirectedTargetParameter{" +
                "method=" + method +
                ", metricName='" + (metricName ==null ? "" : metricName) + '\'' +
                '}';
    }
}
