/*
 * Limits the position card style list to rows whose carddimension equals the fixed value 1110. The
 * condition is appended after the parent's filters, so both apply.
 */
package kd.hr.homs.formplugin.web.orgchart;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;

/**
 * @ClassName PositionCardStyleListPlugin
 * @Description 岗位卡片样式插件
 */
public final class PositionCardStyleListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        List<QFilter> qFilters = setFilterEvent.getQFilters();
        QFilter idFilter = new QFilter("carddimension", "=", OrgChartConstants.POSITION_CARDDIMENSION);
        qFilters.add(idFilter);
    }
}
