/*
 * Stand-in for the platform's transaction handle, see TX: a rollback mark undoes the store's changes
 * made since the outermost handle opened, when that handle closes.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private final TX.Scope scope;
    private boolean closed;

    TXHandle(TX.Scope scope) {
        this.scope = scope;
    }

    public void markRollback() {
        scope.markRollback();
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            TX.close(scope);
        }
    }
}
