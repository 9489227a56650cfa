/*
 * Replacement for the maker's position repository: counts enabled current positions within the
 * permitted admin orgs and HR business units.
 */
package kd.hrmp.hbpm.business.domain.position.service.repository;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public final class PositionQueryRepository {
    private static final PositionQueryRepository INSTANCE = new PositionQueryRepository();

    private PositionQueryRepository() {
    }

    public static PositionQueryRepository getInstance() {
        return INSTANCE;
    }

    public Integer getAllEnablePositionCountByPerm(AuthorizedOrgResult permResult, HasPermOrgResult hrPermOrg) {
        QFilter filter = new QFilter("enable", "=", "1").and("iscurrentversion", "=", "1");
        if (!permResult.isHasAllOrgPerm()) {
            filter.and("adminorg", "in", permResult.getHasPermOrgs());
        }
        if (!hrPermOrg.hasAllOrgPerm()) {
            filter.and("org", "in", hrPermOrg.getHasPermOrgs());
        }
        return Store.count("hbpm_positionhis", filter.toArray());
    }
}
