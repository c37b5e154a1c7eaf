// Stand-in for the runtime's directed calls, which no registry serves: every engine is this JVM,
// so invoke calls the target recorded under the name and engine in the calling thread.
package com.tibco.ep.dtm.dispatch;

import com.kabira.platform.ManagedObject;

import java.util.Objects;

public abstract class DirectedTarget extends ManagedObject {
    /**
     * The engine this target was created on.
     */
    public final String engineName = System.getProperty("com.kabira.platform.engine.name");
    private final String targetName;

    protected DirectedTarget(final String targetName) {
        this.targetName = targetName;
    }

    public abstract DirectedTargetParameter directedMethod(DirectedTargetParameter parameter);

    /**
     * Calls the target recorded under this name on this engine and returns its answer.
     */
    public static DirectedTargetParameter invoke(final String targetName, final String engineName,
                                                 final DirectedTargetParameter parameter)
            throws ReflectiveOperationException {
        for (DirectedTarget target : ManagedObject.extent(DirectedTarget.class)) {
            if (target.targetName.equals(targetName) && Objects.equals(target.engineName, engineName)) {
                return target.directedMethod(parameter);
            }
        }
        throw new ReflectiveOperationException("No directed target " + targetName + " on engine " + engineName);
    }
}
