/*
 * Limits a chart-style list to rows whose carddimensionid is 1010 or 1020, adding this condition
 * after the base list has set up its own filters.
 */
package kd.hr.homs.formplugin.web.orgchart;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;

public final class ChartStyleFilterListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(final SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        final List<QFilter> qFilters = setFilterEvent.getQFilters();
        final QFilter carddimensionidFilter = new QFilter("carddimensionid", "in",
            Arrays.asList(OrgChartConstants.ORG_CARDDIMENSION, OrgChartConstants.PROJECT_CARDDIMENSION));
        qFilters.add(carddimensionidFilter);
    }
}
