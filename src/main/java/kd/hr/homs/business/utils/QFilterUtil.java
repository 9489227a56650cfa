/*
 * Shared query pieces: a filter for current versions and a converter from loosely typed values to
 * Date.
 */
package kd.hr.homs.business.utils;

import java.text.ParseException;
import java.util.Date;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @Description 查询条件工具
 */
public class QFilterUtil {

    /**
     * 当前版本
     */
    public static QFilter getCurrentQf() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    /**
     * 毫秒数、日期或日期文本转为日期
     */
    public static Date getDate(Object value) {
        // null and Date pass through unchanged.
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            // Numbers are epoch milliseconds; for example, 0 gives 1970-01-01T00:00Z.
            return new Date(((Number) value).longValue());
        }
        try {
            // Anything else is parsed from its string form, and a parse failure becomes a
            // KDBizException with code getDate and the parser's message.
            return HRDateTimeUtils.parseDate(value.toString());
        } catch (ParseException ex) {
            throw new KDBizException(new ErrorCode("getDate", ex.getMessage()));
        }
    }
}
