/*
 * Replacement for the maker's timeline helper: records effective today (bsed <= today <= bsled).
 */
package kd.hr.haos.business.infrastructure.client.timeline;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class TimeLineModelRepository {
    private TimeLineModelRepository() {
    }

    public static QFilter createCurrentTimeQFilter() {
        Date today = HRDateTimeUtils.truncateDate(new Date());
        return new QFilter("bsed", "<=", today).and("bsled", ">=", today);
    }
}
