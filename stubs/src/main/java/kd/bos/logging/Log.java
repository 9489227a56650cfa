/*
 * Stand-in for the platform's log.
 */
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void error(String message, Object... args);

    default void error(Throwable e) {
        error(String.valueOf(e));
    }
}
