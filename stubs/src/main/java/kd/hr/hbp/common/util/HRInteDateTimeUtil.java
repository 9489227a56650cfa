/*
 * Replacement for the maker's date formatting by a field's settings: every date field here shows as
 * yyyy-MM-dd.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

public final class HRInteDateTimeUtil {
    private HRInteDateTimeUtil() {
    }

    public static String formatDate(String entityNumber, String fieldName, Date date) {
        return HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
