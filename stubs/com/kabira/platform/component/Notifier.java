// Stand-in for the runtime's component lifecycle, which no registry serves: the runtime, or the
// example and tests in its place, call these methods when a component starts and stops.
package com.kabira.platform.component;

public abstract class Notifier {
    protected void preConfigurationInitialize() {
    }

    protected void postConfigurationTerminate() {
    }
}
