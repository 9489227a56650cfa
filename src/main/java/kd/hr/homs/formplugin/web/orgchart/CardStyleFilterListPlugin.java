/*
 * Narrows a card-style list to rows whose cardstyleflag is "0" and whose carddimension is not
 * 1110, appending both conditions after the base list has set its own filters.
 */
package kd.hr.homs.formplugin.web.orgchart;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;

public final class CardStyleFilterListPlugin extends HRDataBaseList {

	@Override
    public void setFilter(final SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        final List<QFilter> qFilters = setFilterEvent.getQFilters();
        final QFilter idFilter = new QFilter("carddimension", "!=", OrgChartConstants.POSITION_CARDDIMENSION);
        qFilters.add(new QFilter("cardstyleflag", "=", "0"));
        qFilters.add(idFilter);
    }
}
