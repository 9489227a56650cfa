/*
 * Replacement for the maker's base-data control filters: rows whose managing org ("org") is one of
 * the given orgs; an entity without that field is not under base-data control.
 */
package kd.hr.haos.business.domain.common.service.impl;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Meta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public final class BaseDataHelper {
    private BaseDataHelper() {
    }

    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds) {
        DynamicObjectType type = Meta.entity(entity);
        return type == null || type.getProperty("org") == null ? null : new QFilter("org", "in", orgIds);
    }

    /** One org: the rows it created for org-controlled base data, else as for a list of orgs. */
    public static QFilter getBaseDataFilter(String entity, long orgId) {
        if (BaseDataServiceHelper.checkBaseDataCtrl(entity)) {
            return BaseDataServiceHelper.getBaseDataFilter(entity, orgId);
        }
        return getBaseDataFilter(entity, Collections.singletonList(orgId));
    }

    public static QFilter getAdminOrgBaseDataFilter(String entity, List<Long> orgIds) {
        return getBaseDataFilter(entity, orgIds);
    }
}
