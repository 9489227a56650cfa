/*
 * Replacement for the maker's org date helper.
 */
package kd.hr.haos.common.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class OrgDateTimeUtil {
    private OrgDateTimeUtil() {
    }

    public static Date getStartOfDay(Date date) {
        return HRDateTimeUtils.truncateDate(date);
    }
}
