/*
 * Builds the metric directed target during component startup, before configuration is read;
 * termination does nothing.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.kabira.platform.component.Notifier;

class ComponentNotifier extends Notifier {
    @Override
    protected void preConfigurationInitialize() {
        new MetricDirectedTarget();
    }

    @Override
    protected void postConfigurationTerminate() {
    }
}
