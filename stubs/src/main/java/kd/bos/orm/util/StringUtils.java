/*
 * Stand-in for the platform's ORM string helper: an object is empty when null or its text is empty.
 */
package kd.bos.orm.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
