/*
 * Singleton repository over the homs_cardstyle_new entity: callers take the shared instance from
 * getInstance and query card style rows by primary key, choosing which fields to load.
 */
package kd.hr.homs.business.domain.orgchart.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 新版卡片样式仓储
 */
public class OrgCardStyleNewRepository {
    private static final OrgCardStyleNewRepository INSTANCE = new OrgCardStyleNewRepository();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_cardstyle_new");

    public static OrgCardStyleNewRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按id查询卡片样式及其分录
     */
    public DynamicObject[] queryByPks(String fields, List<Long> ids) {
        // Rows match when their id is among the given ids, and only the requested fields are
        // selected.
        return helper.query(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }
}
