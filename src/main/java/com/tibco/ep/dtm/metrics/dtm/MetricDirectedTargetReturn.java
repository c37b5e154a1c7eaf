/*
 * Carries a handler's result back to the caller: a success flag and an error string. For a name
 * check, the error string holds the engine that already owns the name; every other handler leaves
 * it null.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;

public class MetricDirectedTargetReturn
        extends DirectedTargetParameter {
    private final boolean isSuccessful;
    private final String error;

    /**
     * Package-private, so only the target's handlers create results.
     */
    MetricDirectedTargetReturn(final boolean isSuccessful, final String error) {
        this.isSuccessful = isSuccessful;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    /**
     * A null error is printed as NULL.
     */
    @Override public String toString() {
        return "MetricDirectedTargetReturn{" +
                "isSuccessful=" + isSuccessful +
                ", error='" + (error == null ? "NULL" : error) + '\'' +
                '}';
    }
}
