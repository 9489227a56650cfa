/*
 * Shared helpers for the quick maintenance (revise) form of administrative orgs. Changing the
 * managing org of an org system from one value to another first asks for confirmation.
 * cleanOrgBaseInfo then empties the base data fields that the new org cannot use. Other helpers
 * look up org versions, open the revise log list in a new tab, check whether a revise may start,
 * add hover tips and restrict the parent org picker. Both version lookups go through one shared
 * service helper on the admin org detail entity.
 */
package kd.hr.homs.business.domain.orgfast.repository;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.TipsSupport;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.batchbill.repository.HOMSAdminOrgBillRepository;
import kd.hr.homs.business.domain.orgrevise.service.impl.AdminOrgReviseService;
import kd.hr.homs.common.constants.fastchg.AdminOrgReviseLogConstants;
import kd.hr.homs.common.constants.fastchg.OrgFastChgBillConstants;

/**
 * @Description 行政组织快速维护（补正）公共方法
 */
public final class AdminOrgFastChgHelper {
    /** 切换组织体系管理组织时清空的、受基础资料管控的字段：位置、类型、层级、职能、变更场景与原因 */
    private static final String[] ORG_BASE_INFO_KEYS = {"companyarea", "city", "workplace", "adminorgtype",
        "adminorglayer", "adminorgfunction", "changescene", "changereason"};
    /**
     * Shared by getOrgDyById, which looks up by version id, and getNowOrgDyById, which looks up by
     * boid.
     */
    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorgdetail");

    private AdminOrgFastChgHelper() {
    }

    /** 组织体系管理组织由有值切换为其他值时，确认后（回调 chg_org）才生效 */
    public static void orgPropertyChanged(PropertyChangedArgs e, IFormView view, IFormPlugin plugin) {
        // Choosing a first value never prompts; only replacing an existing value asks.
        if (e.getChangeSet()[0].getOldValue() == null) {
            return;
        }
        // The user's answer is sent to the plugin's confirm callback under the id chg_org; this
        // method clears nothing itself.
        view.showConfirm(ResManager.loadKDString("切换组织体系管理组织后，与其相关的基础资料将被清空，是否继续？",
            "AdminOrgFastChgHelper_0", "odc-homs-business"), MessageBoxOptions.OKCancel,
            new ConfirmCallBackListener("chg_org", plugin));
    }

    /** 清空新组织体系管理组织不可用（不在其基础资料范围内）的字段 */
    public static void cleanOrgBaseInfo(long orgId, IFormView view) {
        IDataModel model = view.getModel();
        for (String key : ORG_BASE_INFO_KEYS) {
            // Skips keys the form model lacks and fields that are empty or not references to base
            // data.
            if (model.getProperty(key) == null || !(model.getValue(key) instanceof DynamicObject)) {
                continue;
            }
            DynamicObject value = (DynamicObject) model.getValue(key);
            // The entity is taken from the value's own type, so each field is checked against its
            // own base data entity.
            String entity = value.getDynamicObjectType().getName();
            QFilter orgFilter = BaseDataHelper.getBaseDataFilter(entity, orgId);
            // A null filter leaves the value alone. Otherwise the value is cleared when its id is
            // not among the records that the org's base data filter allows.
            if (orgFilter != null && !new HRBaseServiceHelper(entity).isExists(
                new QFilter("id", "=", value.getPkValue()).and(orgFilter))) {
                model.setValue(key, null);
                // Refreshes the control so the cleared field shows on screen.
                view.updateView(key);
            }
        }
    }

    /** 行政组织版本（含数据状态、名称）；不存在时为 null */
    public static DynamicObject getOrgDyById(Long orgId) {
        // Looks up by primary key, so orgId is a version id, not a boid.
        return ADMIN_ORG_HELPER.queryOne("id,boid,name,datastatus,enable", orgId);
    }

    /** 新页签打开修订记录列表，只列这些组织（boid），并限于用户有权的业务单元 */
    public static void showLogPage(String billFormId, IFormView view, List<Long> boIds, String orgField,
        String buField) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId("bos_list");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The selected boids reach the list twice: as strings in a custom parameter, and as the
        // list filter below.
        parameter.setCustomParam(AdminOrgReviseLogConstants.SELECT_ORG_IDS,
            boIds.stream().map(String::valueOf).collect(Collectors.toList()));
        parameter.getListFilterParameter().getQFilters().add(new QFilter(orgField, "in", boIds));
        HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
        // Users with permission on all orgs get no business unit filter; everyone else sees only
        // rows in the units they may access.
        if (!hrPermOrg.hasAllOrgPerm()) {
            parameter.getListFilterParameter().getQFilters().add(new QFilter(buField, "in", hrPermOrg.getHasPermOrgs()));
        }
        view.showForm(parameter);
    }

    /**
     * 修订前校验：该版本已被修订替换（需刷新），或组织在途单据中被停用时不能修订，提示后返回 false。
     */
    public static boolean checkReviseBefore(IFormView view, Long boId, Long orgId) {
        DynamicObject version = getOrgDyById(orgId);
        // A version that cannot be found is treated like a revised one, and the user is told to
        // refresh.
        if (version == null || AdminOrgReviseService.DATA_STATUS_REVISED.equals(version.getString("datastatus"))) {
            view.showTipNotification(ResManager.loadKDString("该版本已被更改，您需要重新刷新，基于该组织的最新信息进行操作。",
                "AdminOrgFastChgHelper_2", "odc-homs-business"));
            return false;
        }
        // Runs only when the version is current, so at most one tip is shown.
        DynamicObject bill = HOMSAdminOrgBillRepository.getInstance().getOrgDisableBill(boId);
        if (bill != null) {
            view.showTipNotification(String.format(ResManager.loadKDString(
                "该组织在在途单据（编号：%s）中做了“停用”操作，不能修订。", "AdminOrgFastChgHelper_3",
                "odc-homs-business"), bill.getString("billno")));
            return false;
        }
        return true;
    }

    /** 字段的悬停提示，取 hrcs 为该实体字段配置的提示内容；没有内容或控件时不加 */
    @SuppressWarnings("unchecked")
    public static void setTips(String fieldKey, IFormView view, String entityNumber) {
        // Asks the remote hrcs service for prompt texts, passing the entity number, field key and
        // current data entity; the result is cast to a list of strings.
        List<String> texts = (List<String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
            "queryPromptForString", new Object[] {entityNumber, fieldKey, view.getModel().getDataEntity()});
        Object control = view.getControl(fieldKey);
        // Adds nothing when no text comes back or the control cannot hold tips.
        if (CollectionUtils.isEmpty(texts) || !(control instanceof TipsSupport)) {
            return;
        }
        Tips tips = new Tips();
        // Only the first returned text is shown; any further texts are ignored.
        tips.setContent(new LocaleString(texts.get(0)));
        tips.setType("text");
        tips.setTriggerType("hover");
        tips.setIsConfirm(false);
        tips.setShowIcon(true);
        ((TipsSupport) control).addTips(tips);
    }

    /**
     * 上级行政组织的可选范围：在该日期有效的组织；集团、公司只能挂在集团或公司下。
     */
    public static void setParentFilter(DynamicObject adminOrg, BeforeF7SelectEvent evt, Date date, IFormView view) {
        // The validity window includes both ends: an org whose bsed and bsled both equal the date
        // still qualifies.
        evt.getCustomQFilters().add(new QFilter("bsed", "<=", date).and("bsled", ">=", date));
        Long typeStd = adminOrg.getLong("adminorgtype.adminorgtypestd.id");
        // Orgs of any other standard type, including a missing one where typeStd is null, get only
        // the date filter.
        if (OrgFastChgBillConstants.ID_ORGTYPE_GROUP.equals(typeStd)
            || OrgFastChgBillConstants.ID_ORGTYPE_COMPANY.equals(typeStd)) {
            evt.getCustomQFilters().add(new QFilter("adminorgtype.adminorgtypestd.id", "in",
                AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP));
        }
    }

    /** 该组织及其全部下级组织（boid） */
    public static List<Long> getOrgAndChildren(Long boId) {
        return AdminOrgBatchChgHelper.getOrgAndChildren(boId);
    }

    /** 行政组织的当前版本 */
    public static DynamicObject getNowOrgDyById(long boid) {
        // Finds the version flagged as current among all versions that share the boid.
        return ADMIN_ORG_HELPER.loadDynamicObject(
            new QFilter[] {new QFilter("boid", "=", boid), new QFilter("iscurrentversion", "=", "1")});
    }
}
