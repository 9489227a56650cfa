/*
 * A singleton giving read access to card field configuration records, one helper reused for each
 * query.
 */
package kd.hr.homs.business.domain.orgchart.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 卡片字段配置仓储
 */
public class OrgCardConfigRepository {
    private static final OrgCardConfigRepository INSTANCE = new OrgCardConfigRepository();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_cardconfig");

    public static OrgCardConfigRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按id查询卡片字段配置
     */
    public DynamicObject[] queryByPks(String fields, List<Long> ids) {
        // Returns only the requested fields of rows whose id is in ids, as raw query results
        // rather than full entities.
        return helper.queryOriginalArray(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }
}
