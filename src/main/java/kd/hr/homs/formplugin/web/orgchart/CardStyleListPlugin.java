/*
 * Keeps the record with id 1010 out of a card-style list. The filter list is fetched before
 * super.setFilter runs, and the exclusion is appended after it.
 */
package kd.hr.homs.formplugin.web.orgchart;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class CardStyleListPlugin extends HRDataBaseList {

    private static final Long VIRTUAL_ORG_TYPE_ID = 1010L;

    @Override
    public void setFilter(final SetFilterEvent setFilterEvent) {
        final List<QFilter> filters = setFilterEvent.getQFilters();
        super.setFilter(setFilterEvent);
        // 虚拟团队不显示
        filters.add(new QFilter("id", "!=", VIRTUAL_ORG_TYPE_ID));

    }
}
