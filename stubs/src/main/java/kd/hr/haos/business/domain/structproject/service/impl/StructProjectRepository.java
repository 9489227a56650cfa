/*
 * Replacement for the maker's structure-project repository: the enabled structure projects the new
 * org chart offers, all of them or only the admin-org project.
 */
package kd.hr.haos.business.domain.structproject.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;

public final class StructProjectRepository {
    private static final StructProjectRepository INSTANCE = new StructProjectRepository();

    private StructProjectRepository() {
    }

    public static StructProjectRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] getUserStructProjectNewChart(boolean showAll) {
        QFilter filter = new QFilter("enable", "=", "1");
        if (!showAll) {
            filter.and(new QFilter("id", "=", AdminOrgConstants.ADMINORG_STRUCT));
        }
        return Store.load("haos_structproject", new QFilter[] {filter}, "id");
    }
}
