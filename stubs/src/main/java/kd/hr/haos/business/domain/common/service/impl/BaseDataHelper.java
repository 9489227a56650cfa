/*
 * Replacement for the maker's base-data control filters: rows of org-controlled base data created by
 * one of the given orgs ("createorg"), else rows whose managing org ("org") is one of them; an entity
 * with neither field is not under base-data control.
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
        if (BaseDataServiceHelper.checkBaseDataCtrl(entity)) {
            return new QFilter("createorg", "in", orgIds);
        }
        DynamicObjectType type = Meta.entity(entity);
        return type == null || type.getProperty("org") == null ? null : new QFilter("org", "in", orgIds);
    }

    public static QFilter getBaseDataFilter(String entity, long orgId) {
        return getBaseDataFilter(entity, Collections.singletonList(orgId));
    }

    public static QFilter getAdminOrgBaseDataFilter(String entity, List<Long> orgIds) {
        return getBaseDataFilter(entity, orgIds);
    }
}
