package com.tibco.ep.dtm.metrics.dtm;

/**
 * Does the runtime's part for the tests: starts the component on this engine, whose name the
 * build sets to System::administration.
 */
public final class TestEngine {
    public static final String ENGINE_NAME = "System::administration";

    public static void start() {
        new ComponentNotifier().preConfigurationInitialize();
    }
}
