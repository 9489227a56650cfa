/*
 * Controls the edit form of an organization difference template, covering binding, field
 * reactions, the managing-org confirmation and F7 pick lists. Binding puts enabled records in view
 * status and clears a managing org the user lacks permission for. It also makes the parent org
 * mandatory except on the root template record. The org field works with the masterOrg page cache
 * key and confirmCallBack: changing it prompts the user, and the answer either clears every
 * BASE_DATA_MAP field or restores the cached org. registerListener must attach this plugin to the
 * F7 fields so that beforeF7Select can filter them by permission, chosen org, disabled or frozen
 * orgs and the record itself.
 */
package kd.hr.homs.formplugin.web.orgdifftemp;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.HRXKUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.homs.business.domain.orgdifftemp.service.OrgDiffTempHelper;
import kd.hr.homs.common.constants.orgdifftemp.OrgDiffTempConstants;

/**
 * 机构差异模板编辑界面插件
 */
public final class OrgDiffTempEditPlugin extends HRCoreBaseBillEdit implements BeforeF7SelectListener, OrgDiffTempConstants {
    /**
     * Serves both as the page cache key for the earlier managing org id and as the callback id of
     * the org-switch confirmation.
     */
    public static final String MASTER_ORG = "masterOrg";

    @Override
    public void beforeBindData(EventObject event) {
        String enable = getModel().getDataEntity().getString("enable");
        // An enabled template (value "1") opens in view status, so it cannot be edited here.
        if ("1".equals(enable)) {
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
        OrgDiffTempHelper.setTips(this.getView());
    }

    @Override
    public void afterBindData(EventObject event) {
        // 根据数据设置字段显示隐藏
        final DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        // Caches the bound org id under orgId only when one exists, so an empty record leaves the
        // cache untouched.
        String orgId = dataEntity.getString("org.id");
        if (HRStringUtils.isNotEmpty(orgId)) {
            getPageCache().put("orgId", orgId);
        }
        OrgDiffTempHelper.setIndexBefore(this.getView());
        OrgDiffTempHelper.setToBeDisableDateEnable(this.getView());
        HasPermOrgResult hasHrOrgResult = OrgPermHelper.getHRPermOrg(RequestContext.get().getCurrUserId(),
            "homs", "homs_orgdifftemp", "47150e89000000ac");
        // The check runs only for users without all-org access, and a bound org outside their list
        // is cleared. Example: permitted orgs [3, 7] with bound org 9 leaves the org field empty.
        if (!hasHrOrgResult.hasAllOrgPerm()) {
            List<Long> permOrgs = hasHrOrgResult.getHasPermOrgs();
            //判断当前填充到org里的管理组织是否有权限 没权限清空不填充
            if (HRStringUtils.isNotEmpty(orgId) && !permOrgs.contains(Long.parseLong(orgId))) {
                getModel().setValue("org", null);
            }
        }
        long id = dataEntity.getLong("id");
        long rootOrgId = OrgDiffTempHelper.queryDiffTempRootOrgId();
        BasedataEdit edit = this.getView().getControl("parentorg");
        // Every record except the one whose id equals the root template's id must have a parent
        // org. Both the control and its bound property are updated together.
        if (id != rootOrgId){
            edit.setMustInput(true);
            BasedataProp property = (BasedataProp)edit.getProperty();
            property.setMustInput(true);
        }else {
            edit.setMustInput(false);
            BasedataProp property = (BasedataProp)edit.getProperty();
            property.setMustInput(false);
        }
        if (HRXKUtils.isXKEnvironment()){//如果是星空环境
            long parentOrgId = dataEntity.getLong("parentorg.id");
            if (rootOrgId == parentOrgId){//如果上级机构等于顶级机构
                //则置为空
                getModel().setValue("parentorg", null);
            }
        }
        // Marks the model unchanged after the programmatic setValue calls above, so opening the
        // form does not count them as user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String fieldKey = changedArgs.getProperty().getName();
        // Country area, city, disable flag and parent org changes are delegated to
        // OrgDiffTempHelper, and the remaining keys are handled inline.
        switch (fieldKey) {
            case "companyarea":
                OrgDiffTempHelper.propChgForCountryArea(changedArgs, this.getModel());
                break;
            case "city":
                OrgDiffTempHelper.propChgForCity(changedArgs, this.getModel());
                break;
            case "tobedisableflag":
                OrgDiffTempHelper.propChgForToBeDisableFlag(changedArgs, this.getView());
                break;
            case "parentorg":
                OrgDiffTempHelper.propChgForParentOrg(changedArgs, this.getView());
                break;
            case "bsed":
                // Copies bsed into establishmentdate only while the latter is empty, so a date
                // already entered is kept.
                if (this.getView().getModel().getValue("establishmentdate") == null) {
                    this.getView().getModel().setValue("establishmentdate",
                        this.getView().getModel().getValue("bsed"));
                }
                break;
            case "org":
                // Only the first change record is read.
                ChangeData changeData = changedArgs.getChangeSet()[0];
                DynamicObject newDy = (DynamicObject) changeData.getNewValue();
                DynamicObject oldDy = (DynamicObject) changeData.getOldValue();
                // Read before the cache is updated below, so the comparison uses the value cached
                // by an earlier change, not the old value of this one.
                String masterOrg = getPageCache().get(MASTER_ORG);
                // Filling an empty org with nothing cached needs no confirmation. Otherwise, the
                // first non-null old org id is cached; a confirmed switch replaces it.
                if (oldDy == null) {
                    //清空值处理
                    if (masterOrg == null)
                        return;
                } else if (masterOrg == null) {
                    //记录最开始的值
                    Long orgIDOld = oldDy.getLong("id");
                    getPageCache().put(MASTER_ORG, String.valueOf(orgIDOld));
                }

                // Clearing the org shows no prompt.
                if (newDy == null)
                    return;
                Long orgIdNew = newDy.getLong("id");
                // Example: nothing is cached and org changes from 10 to 20. masterOrg is null, the
                // cache becomes 10, and null differs from 20, so the confirmation is shown.
                if (!HRStringUtils.equals(masterOrg, String.valueOf(orgIdNew))) {
                    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(MASTER_ORG, this);
                    this.getView()
                        .showConfirm(
                            ResManager.loadKDString("切换组织体系管理组织后，页面将重新显示对应的信息，原来的信息将被清空，是否继续？",
                                "OrgDiffTempListPlugin_2", "odc-homs-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, confirmCallBackListener);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // Reacts only to the org-switch confirmation.
        if (MASTER_ORG.equals(callBackId)) {
            int result = event.getResult().getValue();
            // On Yes, the current org id becomes the cached value and every field named in
            // BASE_DATA_MAP is cleared, as the confirmation text warns.
            if (result == MessageBoxResult.Yes.getValue()) {
                this.getView().getPageCache().put(MASTER_ORG,
                    String.valueOf(this.getModel().getDataEntity().getLong("org.id")));
                BASE_DATA_MAP.forEach((key, value) -> this.getModel().setValue(value, null));
            } else {
                // Any other answer restores the org cached under masterOrg. A cached 0 stands for
                // no org and sets the field to null.
                Long masterOrgId = Long.valueOf(getPageCache().get(MASTER_ORG));
                this.getModel().setValue("org", masterOrgId.equals(0L) ? null : masterOrgId);
            }
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit city = this.getView().getControl("city");
        city.addBeforeF7SelectListener(this);

        BasedataEdit parentOrg = this.getView().getControl("parentorg");
        parentOrg.addBeforeF7SelectListener(this);

        // Controls for BASE_DATA_MAP fields are attached only when present on this form, whereas
        // city, parentorg and org are expected to exist.
        for (String baseName : BASE_DATA_MAP.values()) {
            BasedataEdit basedataEdit = this.getView().getControl(baseName);
            if (basedataEdit != null) {
                basedataEdit.addBeforeF7SelectListener(this);
            }
        }
        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();

        // The org picker is a bos_listf7 lookup limited to rows with fishrod true. For users
        // without all-org access it is further limited to their permitted ids. It returns early,
        // so the switch below is skipped.
        if (HRStringUtils.equals(fieldName, "org")) {
            ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.setFormId("bos_listf7");
            listShowParameter.setCaption(ResManager.loadKDString("组织责任规划单位", "OrgDiffTempEditPlugin_1",
                "odc-homs-formplugin", new Object[0]));
            QFilter filter = new QFilter("fishrod", "=", true);
            //管理组织：过滤为有权限的管理组织
            HasPermOrgResult hasHrOrgResult =
                OrgPermHelper.getHRPermOrg(RequestContext.get().getCurrUserId(), "homs",
                    "homs_orgdifftemp", "47150e89000000ac");
            if (!hasHrOrgResult.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = hasHrOrgResult.getHasPermOrgs();
                filter.and("id", QCP.in, hasPermOrgs);
            }
            listShowParameter.setLookUp(true);
            listShowParameter.setShowTitle(false);
            listShowParameter.getListFilterParameter().getQFilters().add(filter);
            return;
        } else if (BASE_DATA_MAP.containsValue(fieldName)) {
            // Base data fields need a managing org first. Without one, the picker is cancelled and
            // an error notification is shown.
            DynamicObject orgDy = this.getModel().getDataEntity().getDynamicObject("org");
            if (orgDy == null) {
                this.getView()
                    .showErrorNotification(ResManager.loadKDString("请先选择组织体系管理组织。",
                        "AdminorgFastChgPlugin_31", "odc-homs-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // Reverse-looks-up the entity key whose mapped value is this field name. The first
            // match wins, and an empty string is the fallback.
            String entityId = BASE_DATA_MAP.keySet().stream()
                .filter(key -> HRStringUtils.equals(BASE_DATA_MAP.get(key), fieldName)).findFirst().orElse("");
            // Builds the base data filter from the entity key and the chosen org's id, then adds
            // it to the picker's list filters.
            QFilter filter = BaseDataServiceHelper.getBaseDataFilter(entityId, orgDy.getLong("id"));
            ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.getListFilterParameter().getQFilters().add(filter);
        }
        // Reached by every field except org, including BASE_DATA_MAP fields, so a field found in
        // both gets both sets of filters.
        switch (fieldName) {
            case "city":
                OrgDiffTempHelper.setCityF7Filter(beforeF7SelectEvent, this.getModel());
                break;
            case "parentorg":
                ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                formShowParameter.setShowUsed(false);
                formShowParameter.setShowApproved(false);
                // Parent org candidates exclude disabled orgs, this record's own id and frozen
                // orgs. These conditions go to the event's custom filters, not the list parameter.
                long id = this.getView().getModel().getDataEntity().getLong("id");
                // 排除停用的组织
                HRBaseServiceHelper adminOrgDetailHelper = new HRBaseServiceHelper("haos_adminorgdetail");
                // enable "0" together with iscurrentversion "1" selects the current versions of
                // disabled admin orgs, whose ids are then excluded.
                QFilter enableFilter = new QFilter("enable", QCP.equals, "0");
                QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
                DynamicObject[] adminOrgDetailDyns =
                    adminOrgDetailHelper.query("id", new QFilter[] {enableFilter, isCurrentVersionFilter});
                List<Long> disableIdList =
                    Arrays.stream(adminOrgDetailDyns).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
                // 上级组织不能包含自己
                disableIdList.add(id);
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", QCP.not_in, disableIdList));
                // 上级组织不能包含冻结的组织
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("isfreeze", QCP.equals, "0"));
                break;
            default:
                break;
        }
    }
}
