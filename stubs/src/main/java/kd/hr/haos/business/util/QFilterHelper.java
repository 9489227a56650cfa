/*
 * Replacement for the maker's admin-org filter helper: timeline, history-version, enabled and
 * not-deleted (isdeleted) conditions.
 */
package kd.hr.haos.business.util;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class QFilterHelper {
    private QFilterHelper() {
    }

    /** Rows effective on that day: bsed <= day <= bsled. */
    public static QFilter createTimeLineFilterByOnePoint(Date date) {
        Date day = HRDateTimeUtils.truncateDate(date);
        return new QFilter("bsed", "<=", day).and(new QFilter("bsled", ">=", day));
    }

    /** The history versions effective on that day. */
    public static QFilter createValidHisVersionFilterByOnePoint(Date date) {
        return createTimeLineFilterByOnePoint(date);
    }

    public static QFilter createEnabledFilter() {
        return new QFilter("enable", "=", "1");
    }

    public static QFilter createNoDeleteFilter() {
        return new QFilter("isdeleted", "!=", "1");
    }
}
