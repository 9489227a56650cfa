/*
 * Stand-in for the platform's transaction entry point, over the stand-in store: the outermost
 * required() takes a snapshot of the store; closing it after markRollback() on any of its handles
 * restores that snapshot.
 */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.host.Store;

public final class TX {
    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();

    private TX() {
    }

    public static TXHandle required() {
        Scope scope = CURRENT.get();
        if (scope == null) {
            scope = new Scope(Store.snapshot());
            CURRENT.set(scope);
        }
        scope.depth++;
        return new TXHandle(scope);
    }

    static void close(Scope scope) {
        if (--scope.depth == 0) {
            CURRENT.remove();
            if (scope.rollback) {
                Store.restore(scope.snapshot);
            }
        }
    }

    static final class Scope {
        private final Map<String, ?> snapshot;
        private int depth;
        private boolean rollback;

        Scope(Map<String, ?> snapshot) {
            this.snapshot = snapshot;
        }

        void markRollback() {
            rollback = true;
        }
    }
}
