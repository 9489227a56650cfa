/*
 * Finds in-flight batch change bills that act on a given organization, identified by boid. Both
 * public lookups build a filter on the batch entry entity and pass it to getInTransitBill, which
 * loads each matching entry's bill header and returns the first one not yet audited. One shared
 * instance holds the two entity helpers.
 */
package kd.hr.homs.business.domain.batchbill.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

/**
 * @Description 行政组织批量调整单（homs_orgbatchchgbill）查询：在途单据中对某组织的调整
 */
public final class HOMSAdminOrgBillRepository {
    private static final HOMSAdminOrgBillRepository INSTANCE = new HOMSAdminOrgBillRepository();
    /** 已审核的单据不再在途 */
    private static final String BILL_STATUS_AUDITED = "C";
    private final HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("homs_batchorgentity");
    private final HRBaseServiceHelper billHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");

    private HOMSAdminOrgBillRepository() {
    }

    public static HOMSAdminOrgBillRepository getInstance() {
        return INSTANCE;
    }

    /** 在途单据中停用该组织（boid）的单据；没有时为 null */
    public DynamicObject getOrgDisableBill(long boId) {
        return getInTransitBill(new QFilter("adminorg.boid", "=", boId)
            .and("changetype", "=", OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE));
    }

    /** 在途单据中将该组织（boid）设为待停用的单据；没有时为 null */
    public DynamicObject getOrgWillDisableBill(long boId) {
        return getInTransitBill(new QFilter("adminorg.boid", "=", boId).and("tobedisableflag", "=", "1"));
    }

    private DynamicObject getInTransitBill(QFilter entryFilter) {
        // Entries are visited in the order the query returns them; a missing bill or an audited
        // one is skipped, and the bill comes back with only id, billno and billstatus loaded.
        for (DynamicObject entry : entryHelper.query("billid", entryFilter.toArray())) {
            DynamicObject bill = billHelper.queryOne("id,billno,billstatus", entry.getLong("billid"));
            if (bill != null && !BILL_STATUS_AUDITED.equals(bill.getString("billstatus"))) {
                return bill;
            }
        }
        return null;
    }
}
