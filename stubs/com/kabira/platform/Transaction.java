// Stand-in for the runtime's transactions, which no registry serves: execute() runs the work
// directly, with no isolation or rollback.
package com.kabira.platform;

public abstract class Transaction {
    /**
     * The name labels the transaction in the runtime's logs; the stand-in keeps no log.
     */
    public Transaction(final String name) {
    }

    protected abstract void run();

    public void execute() {
        run();
    }
}
