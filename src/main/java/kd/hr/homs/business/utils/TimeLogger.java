package kd.hr.homs.business.utils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Logs the time spent between its checks.
 */
public final class TimeLogger {
    private static final Log LOG = LogFactory.getLog(TimeLogger.class);
    private long last;

    private TimeLogger() {
    }

    public static TimeLogger create() {
        return new TimeLogger();
    }

    public void start() {
        last = System.currentTimeMillis();
    }

    /** Logs the time since the start or the last check under that step name. */
    public void check(String step) {
        long now = System.currentTimeMillis();
        LOG.info("{} took {} ms", step, now - last);
        last = now;
    }
}
