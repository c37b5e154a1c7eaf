// Stand-in for the runtime's base class of what a directed call carries, which no registry serves.
package com.tibco.ep.dtm.dispatch;

public abstract class DirectedTargetParameter {
}
