package kd.hr.homs.business.domain.orgchart.service;

import java.util.Date;

import kd.bos.orm.query.QFilter;

/**
 * @Description 组织图查询服务
 */
public class OrgChartServiceHelper {

    /**
     * 启用且在指定日期有效（bsed <= date <= bsled）的记录
     */
    public static QFilter getBaseCommonFilterWithTimeLine(Date date) {
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("bsed", "<=", date));
        filter.and(new QFilter("bsled", ">=", date));
        return filter;
    }
}
