/*
 * Replacement for the maker's edition check: whether this runs in the XK edition, read from the
 * system property kd.hr.xk (a setting of this machine; off when unset).
 */
package kd.hr.hbp.common.util;

public final class HRXKUtils {
    private HRXKUtils() {
    }

    public static boolean isXKEnvironment() {
        return Boolean.getBoolean("kd.hr.xk");
    }
}
