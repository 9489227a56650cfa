/*
 * Replacement for the maker's org full-name service: the names of an admin org and its parents as
 * they stood on a date, from the top down, joined by "_". The org is given by a version id or its
 * boid (the business object's row has id = boid). Revised versions (datastatus "-1") are skipped.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class OrgFullNameServiceWrapper {

    public String getOrgFullName(Long orgId, Date date) {
        List<String> names = new ArrayList<>();
        DynamicObject org = Store.loadOne("haos_adminorgdetail", orgId);
        while (org != null && names.size() < 50) {
            DynamicObject version = versionAt(org.getLong("boid"), date);
            DynamicObject current = version == null ? org : version;
            names.add(current.getString("name"));
            DynamicObject parent = current.getDynamicObject("parentorg");
            org = parent == null ? null : Store.loadOne("haos_adminorgdetail", parent.getPkValue());
        }
        Collections.reverse(names);
        return String.join("_", names);
    }

    private static DynamicObject versionAt(long boid, Date date) {
        if (date == null) {
            return Store.loadOne("haos_adminorgdetail", boid);
        }
        QFilter filter = new QFilter("boid", "=", boid).and("bsed", "<=", date).and("bsled", ">=", date)
            .and("datastatus", "!=", "-1");
        DynamicObject[] rows = Store.load("haos_adminorgdetail", filter.toArray(), "iscurrentversion");
        return rows.length == 0 ? null : rows[0];
    }
}
