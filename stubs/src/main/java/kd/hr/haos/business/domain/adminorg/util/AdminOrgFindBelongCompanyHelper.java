/*
 * Replacement for the maker's belonging-company helper: a company or group belongs to none; any
 * other org belongs to its nearest company or group above it, looked up among the orgs given
 * (by id) and then the stored current orgs (by boid).
 */
package kd.hr.haos.business.domain.adminorg.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.model.adminorg.FindBelongCompanyModel;

public final class AdminOrgFindBelongCompanyHelper {
    private AdminOrgFindBelongCompanyHelper() {
    }

    public static boolean isCompanyOrGroup(DynamicObject org) {
        return AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(org.getLong("adminorgtype.adminorgtypestd.id"));
    }

    public static Map<Long, Long> findBelongCompanyMap(List<FindBelongCompanyModel> addOrgs, List<FindBelongCompanyModel> chgOrgs) {
        Map<Long, FindBelongCompanyModel> models = new HashMap<>();
        chgOrgs.forEach(m -> models.put(m.getId(), m));
        addOrgs.forEach(m -> models.put(m.getId(), m));
        Map<Long, Long> result = new HashMap<>();
        for (FindBelongCompanyModel org : addOrgs) {
            long parentId = org.getParentId();
            for (int depth = 0; parentId != 0L && depth < 100; depth++) {
                FindBelongCompanyModel model = models.get(parentId);
                long typeStdId;
                long nextParentId;
                if (model != null) {
                    typeStdId = model.getTypeStdId();
                    nextParentId = model.getParentId();
                } else {
                    QFilter filter = new QFilter("boid", "=", parentId).and("iscurrentversion", "=", "1");
                    DynamicObject[] rows = Store.load("haos_adminorgdetail", filter.toArray(), null);
                    if (rows.length == 0) {
                        break;
                    }
                    typeStdId = rows[0].getLong("adminorgtype.adminorgtypestd.id");
                    nextParentId = rows[0].getLong("parentorg.boid");
                }
                if (AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(typeStdId)) {
                    result.put(org.getId(), parentId);
                    break;
                }
                parentId = nextParentId;
            }
        }
        return result;
    }
}
