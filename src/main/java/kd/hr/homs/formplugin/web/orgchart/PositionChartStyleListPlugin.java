/*
 * Restricts the position chart style list to carddimensionid 1110. It first strips any card-style
 * entry condition left by the parent's filters.
 */
package kd.hr.homs.formplugin.web.orgchart;

import java.util.Iterator;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;

/**
 * @ClassName PositionChartStyleListPlugin
 * @Description 岗位卡片样式插件
 */
public final class PositionChartStyleListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        Iterator<QFilter> itQfiters = qFilters.iterator();
        // Walks the list with its iterator so that removing during the walk is allowed. Every
        // filter on chartstyleentry.cardstyle is removed, and null entries are skipped.
        while(itQfiters.hasNext()){
            QFilter tempQfilter = itQfiters.next();
            if (tempQfilter != null && "chartstyleentry.cardstyle".equals(tempQfilter.getProperty())) {
                itQfiters.remove();
            }
        }
        QFilter carddimensionidFilter = new QFilter("carddimensionid", "=", OrgChartConstants.POSITION_CARDDIMENSION);
        qFilters.add(carddimensionidFilter);
    }
}
