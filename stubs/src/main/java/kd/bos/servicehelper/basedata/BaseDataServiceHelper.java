/*
 * Stand-in for the platform's base-data control: the rows of an org-controlled base-data entity that
 * an org may use are those it created (createorg).
 */
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Meta;
import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {
    private BaseDataServiceHelper() {
    }

    /** Whether the entity is org-controlled base data: its rows name the org that created them. */
    public static Boolean checkBaseDataCtrl(String entityNumber) {
        DynamicObjectType type = Meta.entity(entityNumber);
        return type != null && type.getProperty("createorg") != null;
    }

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
