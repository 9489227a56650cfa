package kd.hr.homs.business.domain.batchbill.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.utils.OrgChgUtil;

/**
 * @Description 行政组织批量调整单公共方法
 */
public final class AdminOrgBatchChgHelper {
    /** 查询权限项 */
    private static final String PERM_ITEM_QUERY = "47150e89000000ac";

    private AdminOrgBatchChgHelper() {
    }

    /** 当前用户在实体字段上有权限的行政组织 */
    public static AuthorizedOrgResult getOrgAuth(String entityNumber, String propKey, String appId) {
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserAdminOrgs", new Object[] {RequestContext.get().getCurrUserId(), appId, entityNumber,
                PERM_ITEM_QUERY, propKey, new HashMap<String, Object>()});
    }

    /** 当前用户在批量调整单上有该权限项的行政组织 */
    public static AuthorizedOrgResult getOrgAuthByPermItemId(String permItemId) {
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserAdminOrgs", new Object[] {RequestContext.get().getCurrUserId(), "homs", "homs_orgbatchchgbill",
                permItemId, "adminorg", new HashMap<String, Object>()});
    }

    /** 单据该变动类型分录的下一个序号 */
    public static int getEntrySeq(IDataModel billModel, Long changeTypeId) {
        int max = 0;
        for (BillEntryHelperEnum entry : BillEntryHelperEnum.values()) {
            if (entry.getChangeTypeId() == changeTypeId) {
                for (DynamicObject row : billModel.getDataEntity(true).getDynamicObjectCollection(entry.getEntryKey())) {
                    max = Math.max(max, row.getInt("seq"));
                }
            }
        }
        return max + 1;
    }

    /** 本单该组织的调整信息（info）或调整上级（parent）记录，没有时为空 */
    public static DynamicObject getOrgBillEntryDy(Long orgId, long billId, String prefix) {
        DynamicObject[] rows = new HRBaseServiceHelper("homs_batchorgentity").query("id", new QFilter[] {
            new QFilter("billid", "=", billId), new QFilter("adminorg.id", "=", orgId),
            new QFilter("changetype.id", "=", BillEntryHelperEnum.getChangeTypeIdByPrefix(prefix))});
        return rows.length == 0 ? null : rows[0];
    }

    /** 记下本次停用的组织（boid），停用校验按 OP_VALIDATOR_BILL_ORG_DISABLE_KEY 取用 */
    public static void addDisableOrgIdIntoPageCache(Long boId, IFormView view) {
        Set<Long> boIds = getDisableOrgIds(view);
        boIds.add(boId);
        putDisableOrgIds(view, boIds);
    }

    public static void removeDisableOrgIdIntoPageCache(Long boId, IFormView view) {
        Set<Long> boIds = getDisableOrgIds(view);
        boIds.remove(boId);
        putDisableOrgIds(view, boIds);
    }

    private static Set<Long> getDisableOrgIds(IFormView view) {
        String json = OrgChgUtil.getView(view).getPageCache().get(disableCacheKey(view));
        return json == null ? new LinkedHashSet<>() : new LinkedHashSet<>(JSON.parseArray(json, Long.class));
    }

    private static void putDisableOrgIds(IFormView view, Set<Long> boIds) {
        OrgChgUtil.getView(view).getPageCache().put(disableCacheKey(view), JSON.toJSONString(boIds));
    }

    private static String disableCacheKey(IFormView view) {
        String key = view.getPageCache().get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY");
        return key == null ? "OP_VALIDATOR_BILL_ORG_DISABLE_KEY" : key;
    }

    /** 批量调整单各调整分录的记录，按组织boid（同一组织以后面的分录为准，停用最后） */
    public static Map<Long, DynamicObject> getEntryInfoMap(IFormView view) {
        DynamicObject bill = OrgChgUtil.getView(view).getModel().getDataEntity(true);
        Map<Long, DynamicObject> map = new HashMap<>();
        for (BillEntryHelperEnum entry : Arrays.asList(BillEntryHelperEnum.addEntry, BillEntryHelperEnum.infoEntry,
            BillEntryHelperEnum.parentEntry, BillEntryHelperEnum.disableEntry)) {
            for (DynamicObject row : bill.getDynamicObjectCollection(entry.getEntryKey())) {
                long boId = entry == BillEntryHelperEnum.addEntry ? row.getLong("add_adminorg")
                    : row.getLong(entry.getPrefix() + "_adminorg.boid");
                map.put(boId, row);
            }
        }
        return map;
    }

    /** 行政组织的完整数据 */
    public static DynamicObject[] getOrgDyCollectionByIds(List<Long> orgIds) {
        return new HRBaseServiceHelper("haos_adminorgdetail").loadDynamicObjectArray(
            new QFilter("id", "in", orgIds).toArray());
    }
}
