/*
 * Drives the revision form for one version of an administrative organisation. On load it fills the
 * first effective date and looks up the belonging company as of a search date. It also sets which
 * fields are visible or editable, and copies multi-basedata extension fields from the stored
 * version. While the user edits, F7 pickers get extra filters per field. Changes to the parent
 * org, org type, change scene or to-be-disabled flag update dependent fields, with checks and one
 * confirm dialog. The page cache key initRevise is "0" during binding and "1" afterwards, so
 * parent-org checks run only on user edits.
 */
package kd.hr.homs.formplugin.web.adminorg;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.haos.business.domain.org.service.fullname.OrgFullNameServiceWrapper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.batchbill.repository.HOMSAdminOrgBillRepository;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgFastChgHelper;
import kd.hr.homs.business.infrastructure.client.org.HOMSAdminOrgRepository;
import kd.hr.homs.business.infrastructure.client.sysparam.SystemParamHelper;
import kd.hr.homs.business.utils.PatternUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.constants.fastchg.OrgFastChgBillConstants;

/**
 * 修订单页面
 */
public final class AdminorgReviseInfoPlugin extends HRDataBaseEdit implements ClickListener,
        BeforeF7SelectListener {
    /**
     * Helper over haos_adminorgdetail. It is used to look up the belonging
     * company version and to build the bare placeholder parent that is injected before save.
     */
    private static HRBaseServiceHelper ADMIN_ORG_HELPER =
            new HRBaseServiceHelper("haos_adminorgdetail");
    private static Log logger = LogFactory.getLog(AdminorgReviseInfoPlugin.class);
    private static final String TOBEDISABLEFLAG = "tobedisableflag";
    private static final String BSED = "bsed";
    private static final String TOBEDISABLEDATE = "tobedisabledate";
    private static final String DISABLEDATE = "disabledate";
    private static final String STRUCT_LONG_NUMBER = "structlongnumber";
    private static final String STRUCT_NUMBER = "structnumber";
    private static final String ADMIN_ORG = "adminorg";
    private static final String CHG_ORG_TYPE = "chgOrgType";
    private static final String BEFORE_BIND_DATA = "beforeBindData";
    /**
     * Model field set to "1" when this record may stay without a parent: a first version with no
     * parent, or the root org. beforeDoOperation and afterDoOperation read it around save to
     * inject and later remove a placeholder parent.
     */
    private static final String IS_FIRST_VERSION_NO_PARENT = "isfirstversionnoparent";
    /**
     * registerListener fetches each of these names as a BasedataEdit and routes its F7 selection
     * to beforeF7Select, so every name must be a basedata control on the form.
     */
    private static final Set<String> BASE_ARR = Collections.unmodifiableSet(Sets.newHashSet(
            new String[]{"changereason", "adminorgtype", "parentorg", "corporateorg", "belongcompany",
                    "adminorgfunction", "adminorglayer", "companyarea",
                    "workplace", "city", "industrytype"}));
    /**
     * Filled lazily by getExtPropertiesList and then reused for the life of this plugin instance.
     */
    private List<String> extPropertiesList;
    private static final HRBaseServiceHelper adminOrgDetailHelper = new HRBaseServiceHelper("haos_adminorgdetail");

    /**
     * Flag and date as they stood at binding time. The to-be-disabled branch of propertyChanged
     * compares against them to decide whether to recompute, restore or clear the date.
     */
    private boolean originalTobeDisableFlag;
    private Date originalTobeDisableDate;

    @Override
    public void afterLoadData(EventObject eventObject) {
        // Reads the business object by boid and copies its firstbsed into the form. That setValue
        // marks the model dirty, which the following reset undoes.
        long boid = getModel().getDataEntity().getLong("boid");
        DynamicObject bo = OrgRepository.getInstance().queryOriginalOneByPk("firstbsed", boid);
        Date firstEffdt = bo.getDate("firstbsed");
        getModel().setValue("firstbsed", firstEffdt);
        // 避免本次加载触发“数据变更”
        getModel().setDataChanged(Boolean.FALSE);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // 标记数据非来自数据库，并重置修订初始化标记
        getModel().getDataEntity().getDataEntityState().setFromDatabase(false);
        // initRevise stays "0" until afterBindData. Values set during binding fire
        // parentOrgChgdCallBack, which skips its validation while the flag is not "1".
        getView().getPageCache().put("initRevise", "0");

        DynamicObject dataEntity = getModel().getDataEntity();
        // 展示状态和日期
        showStatusAndDate(dataEntity);

        // 缓存一下原来的数据，用于切换待停用标志的时候用
        originalTobeDisableFlag = dataEntity.getBoolean(TOBEDISABLEFLAG);
        originalTobeDisableDate = dataEntity.getDate(TOBEDISABLEDATE);

        // 对所属公司的编辑框赋值
        DynamicObject belongCompany = null;
        // A boid of 0 means no belonging company is set. Otherwise the company version valid at
        // getSearchDate is queried through buildHisFilter, or its current version when the search
        // date is null. Only its id is loaded and put into the field.
        if (dataEntity.getLong("belongcompany.boid") != 0L) {
            belongCompany = ADMIN_ORG_HELPER
                    .queryOne("id", buildHisFilter("boid",
                            Long.valueOf(dataEntity.getLong("belongcompany.boid"))));
            getModel()
                    .setValue("belongcompany", belongCompany);
        }

        long boId = dataEntity.getLong("boid");
        getView().getPageCache().put(BEFORE_BIND_DATA, "true");
        // The type standard id is compared in text form with 1040. Only on a match is fullname
        // recomputed from this org's boid at the search date.
        Long adminOrgTypeId =
                (Long) getModel().getDataEntity().get("adminorgtype.adminorgtypestd.id");
        if (Objects.nonNull(adminOrgTypeId) && String.valueOf(adminOrgTypeId)
                .equals("1040")) {
            setFullLongName(boId);
        }

        // 如果是第一版那么是允许上级行政组织为空的
        DynamicObject parentorg = dataEntity.getDynamicObject("parentorg");
        // A version with no parent whose effective date equals its establishment date is treated
        // as the first version. Flagging it lets the save step supply a placeholder parent instead
        // of failing on the empty field.
        if (parentorg == null && dataEntity.getDate(BSED)
                .equals(dataEntity.getDate("establishmentdate"))) {
            dataEntity.set(IS_FIRST_VERSION_NO_PARENT, "1");
        }

        setParamsEnable();

        AdminOrgFastChgHelper.setTips("adminorgtype", getView(), "homs_adminorgdetailrevise");
        AdminOrgFastChgHelper.setTips("belongcompany", getView(), "homs_adminorgdetailrevise");
        AdminOrgFastChgHelper.setTips("establishmentdate", getView(),
                "homs_adminorgdetailrevise");

        // 若当前是集团，则上级行政组织，不可填写
        long rootOrgId = OrgServiceUtil.getAdminRootOrgId();
        // For the root org the parent is locked and the flag is forced to "1", so an empty parent
        // is always filled with the root placeholder on save.
        if (boId == rootOrgId) {
            getView().setEnable(Boolean.FALSE, "parentorg");
            dataEntity.set(IS_FIRST_VERSION_NO_PARENT, "1");
        }
        // Loads the stored version by id. For each extension property that exists on it and is
        // multi-basedata in this form, the stored rows replace the form value. Each row's primary
        // key is set to null first, so the copied rows carry none of the stored row ids.
        DynamicObject org = adminOrgDetailHelper.loadDynamicObject(new QFilter("id", "=",
                Long.valueOf(getModel().getDataEntity().getLong("id"))));
        for (String property : getExtPropertiesList()) {
            if (org == null || org.getDynamicObjectType().getProperty(property) == null || !(getModel().getDataEntity().get(property) instanceof MulBasedataDynamicObjectCollection)) {
                continue;
            }
            DynamicObjectCollection mulBaseData = org.getDynamicObjectCollection(property);
            ISimpleProperty primaryKey = mulBaseData.getDynamicObjectType().getPrimaryKey();
            for (DynamicObject bd : mulBaseData) {
                bd.set(primaryKey, null);
            }
            getView().getModel().getDataEntity().set(property, mulBaseData);
            getView().updateView(property);
        }
        // 避免本次加载触发“数据变更”
        getModel().setDataChanged(Boolean.FALSE);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView parentView = getView().getParentView();
        // From here on, both this view and its parent see initRevise "1", and parent-org changes
        // are validated in parentOrgChgdCallBack.
        parentView.getPageCache().put("initRevise", "1");
        getView().getPageCache().put("initRevise", "1");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        for (String baseName : BASE_ARR) {
            BasedataEdit basedataEdit = this.getView().getControl(baseName);
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Each field dispatches to its own filter builder. The remaining names in BASE_ARR are
        // registered but get no extra filter here.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        switch (fieldKey) {
            // 变更原因
            case "changereason":
                // Change reasons are filtered against the current model. The empty prefix and
                // FALSE are passed as they stand to the shared batch-change helper.
                AdminOrgBatchChgHelper.setChangeReasonF7Filter(beforeF7SelectEvent, getModel(), "", Boolean.FALSE);
                break;
            // 城市
            case "city":
                // City choices are filtered by the value in the companyarea field of the same
                // model.
                AdminOrgBatchChgHelper.setCityF7Filter(beforeF7SelectEvent, getModel(),
                        "companyarea");
                break;
            // 上级行政组织
            case "parentorg":
                this.setParentOrgFilter(beforeF7SelectEvent);
                break;
            // 行政组织类型
            case "adminorgtype":
                this.setAdminOrgTypeFilter(beforeF7SelectEvent);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only Donothing operations with the key save are handled. Every other operation passes
        // through unchanged.
        if (args.getSource() instanceof Donothing) {
            Donothing donothing = (Donothing) args.getSource();
            String operateKey = donothing.getOperateKey();
            if ("save".equals(operateKey)) {
                //处理存在第一版但上级为空，修改上级进行保存导致的结构
                if (("1").equals(donothing.getView().getModel().getValue(IS_FIRST_VERSION_NO_PARENT))) {
                    // If the parent is still empty, a bare adminorgdetail object holding only the
                    // root org id is set as parent so the save has one. If the user picked a
                    // parent, the flag drops to "0", which keeps afterDoOperation from clearing
                    // that choice.
                    if (donothing.getView().getModel().getValue("parentorg") == null) {
                        DynamicObject dynamicObject = ADMIN_ORG_HELPER.generateEmptyDynamicObject();
                        dynamicObject.set("id", Long.valueOf(OrgServiceUtil.getAdminRootOrgId()));
                        donothing.getView().getModel().setValue("parentorg", dynamicObject);
                    } else {
                        donothing.getView().getModel().setValue(IS_FIRST_VERSION_NO_PARENT, "0");
                    }
                }
                // 给父页面传参数
                getView().getParentView().getPageCache().put("name",
                        getModel().getDataEntity().getString("name"));
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "save":
                //保存成功后 上级行政组织为空 直接显示空
                if (afterDoOperationEventArgs.getSource() instanceof Donothing) {
                    Donothing donothing = (Donothing) afterDoOperationEventArgs.getSource();
                    // This pairs with beforeDoOperation. The flag is still "1" here only when the
                    // root placeholder was injected, so clearing the parent removes exactly that
                    // placeholder.
                    if ("1".equals(donothing.getView().getModel().getValue(IS_FIRST_VERSION_NO_PARENT))) {
                        donothing.getView().getModel().setValue("parentorg", null);
                    }
                }
                break;
            case "refresh":
                // On refresh, when the show parameter firstbsed is "1", setFieldEnable decides
                // again whether the first effective date may be edited.
                Object customParam = getView().getFormShowParameter().getCustomParam("firstbsed");
                if (customParam != null && "1".equals(customParam.toString())) {
                    setFieldEnable();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取扩展字段
     *
     * @return 扩展字段名列表
     */
    private List<String> getExtPropertiesList() {
        // Once built, the list is returned as is. Later metadata changes are not picked up by this
        // instance.
        if (extPropertiesList != null) {
            return extPropertiesList;
        }
        extPropertiesList = Lists.newArrayListWithExpectedSize(10);
        // Scans every property of the revise form's metadata and keeps the names that
        // PatternUtil.isExProperty accepts.
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("homs_adminorgdetailrevise");
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        for (IDataEntityProperty property : properties) {
            if (PatternUtil.isExProperty(property.getName())) {
                extPropertiesList.add(property.getName());
            }
        }
        return extPropertiesList;
    }

    private void setAdminOrgTypeFilter(BeforeF7SelectEvent beforeF7SelectEvent) {
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject parentOrg = dataEntity.getDynamicObject("parentorg");
        boolean isRoot = dataEntity.getBoolean("isroot");
        // Only a root org without a parent is limited to types whose standard is in
        // ADMIN_ORG_TYPE_COMPANY_AND_GROUP. For every other org this method adds no filter.
        if (parentOrg == null && isRoot) {
            QFilter stdFilter = new QFilter("adminorgtypestd.id", "in",
                    AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP);
            beforeF7SelectEvent.getCustomQFilters().add(stdFilter);
        }
    }

    private void setParentOrgFilter(BeforeF7SelectEvent beforeF7SelectEvent) {
        // With no org type chosen, a tip is shown and the event is cancelled. The method does not
        // return there, so the filters below are still added to the event.
        if (getModel().getDataEntity().get("adminorgtype") == null) {
            getView().showTipNotification(
                    ResManager.loadKDString("请先选择行政组织类型。", "AdminorgFastChgPlugin_2",
                            "odc-homs-formplugin", new Object[0]));
            beforeF7SelectEvent.setCancel(Boolean.TRUE);
        }
        // The shared helper adds its parent filter for the same search date that is later passed
        // to the picker form.
        AdminOrgFastChgHelper.setParentFilter(getModel().getDataEntity(), beforeF7SelectEvent,
                getSearchDate(), getView());
        Long orgBoId = getModel().getDataEntity().getLong("boid");
        // 只取生效中、状态为已审核的数据
        QFilter dataStatusFilter = new QFilter("datastatus", "in",
                Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                        HisModelDataStatusEnum.EFFECTING.getStatus()));
        QFilter statusFilter = new QFilter("status", "=", "C");
        beforeF7SelectEvent.getCustomQFilters().add(statusFilter);
        beforeF7SelectEvent.getCustomQFilters().add(dataStatusFilter);
        // The picker form receives the same date under the custom parameter searchdate.
        beforeF7SelectEvent.getFormShowParameter().setCustomParam("searchdate", getSearchDate());
        // 排除本节点以及下级节点
        List<Long> orgIds = AdminOrgFastChgHelper.getOrgAndChildren(orgBoId);
        // Excluding the org and its descendants by boid keeps the user from placing the org under
        // itself or its own subtree, which would form a cycle.
        if (!CollectionUtils.isEmpty(orgIds)) {
            beforeF7SelectEvent.getCustomQFilters()
                    .add(new QFilter("boid", "not in", orgIds));
        }

        HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
        // 判断用户是否拥有HR权限，如果不拥有，进行数据权限控制
        if (!hrPermOrg.hasAllOrgPerm()) {
            QFilter baseDataFilter = BaseDataHelper
                    .getAdminOrgBaseDataFilter("haos_adminorgdetail", hrPermOrg.getHasPermOrgs());
            beforeF7SelectEvent.getCustomQFilters().add(baseDataFilter);
        }
        beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager
                .loadKDString("上级行政组织", "AdminorgFastChgPlugin_7", "odc-homs-formplugin", new Object[0]));
    }

    private void orgTypeChgCallBack(PropertyChangedArgs changedArgs) {
        // Clearing the type returns at once. A missing old value counts as id 0 and standard 0, so
        // choosing any type whose standard is non-zero asks for confirmation.
        DynamicObject newOrgTypeDy = (DynamicObject) changedArgs.getChangeSet()[0].getNewValue();
        if (newOrgTypeDy == null || newOrgTypeDy.getLong("id") == 0L) {
            return;
        }
        DynamicObject oldOrgTypeDy = (DynamicObject) changedArgs.getChangeSet()[0].getOldValue();
        long oldOrgTypeId = oldOrgTypeDy == null ? 0L : oldOrgTypeDy.getLong("id");
        Long typeStd = oldOrgTypeDy != null
                ? oldOrgTypeDy.getLong("adminorgtypestd.id") : 0L;
        // Switching to another type with the same standard, for example two types both on standard
        // 5, changes nothing else and shows no prompt.
        if (typeStd.equals(newOrgTypeDy.getLong("adminorgtypestd.id"))) {
            return;
        }
        // The old type id travels as the confirm custom value, so the cancel branch in
        // confirmCallBack can restore it.
        ConfirmCallBackListener confirmCallBackListener =
                new ConfirmCallBackListener(CHG_ORG_TYPE, this);
        getView().showConfirm(
                ResManager.loadKDString(
                        "切换行政组织类型后，可能会导致本组织及其下级组织的所属公司发生变化，是否继续？",
                        "AdminorgFastChgPlugin_1", "odc-homs-formplugin", new Object[0]),
                "", MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                confirmCallBackListener, null, String.valueOf(oldOrgTypeId));
    }

    /**
     * Validation runs only after binding. Checks run in this order: the parent's current version
     * is disabled, then a pending disable bill exists, then (when the system parameter forbids it)
     * to-be-disabled conflicts. Passing all of them, or any change during binding, updates
     * parentorg_name and belongcompany.
     */
    private void parentOrgChgdCallBack(PropertyChangedArgs changedArgs) {
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject newParentDy = (DynamicObject) changedArgs.getChangeSet()[0].getNewValue();
        if (newParentDy == null || newParentDy.getLong("id") == 0L) {
            return;
        }
        Boolean isCurrentVersion =
                (Boolean) getView().getFormShowParameter().getCustomParam("isCurrentVersion");
        Long orgId = newParentDy.getLong("id");
        // The selected id is one version of the parent. Its boid leads to the parent's current
        // version and to its bills.
        DynamicObject parentDy =
                orgHelper.queryOne("id,boid,tobedisableflag", orgId);
        // 打开窗口时赋值不做校验
        if (HRStringUtils.equals("1", getView().getPageCache().get("initRevise"))) {
            DynamicObject currentVersionDy = HOMSAdminOrgRepository.getInstance()
                    .getOrgDyByBoId(parentDy.getLong("boid"));
            // On this failure and the to-be-disabled failures below, the chosen parent stays in
            // the field. Only the tip appears, and the parent name and belonging company are not
            // updated.
            if (currentVersionDy != null && HRStringUtils.equals(currentVersionDy.getString("enable"), "0")) {
                getView().showTipNotification(
                        ResManager.loadKDString("上级行政组织已停用，请重新选择。",
                                "AdminorgReviseInfoPlugin_0", "odc-homs-formplugin", new Object[0]));
                return;
            }
            DynamicObject billDy =
                    HOMSAdminOrgBillRepository.getInstance().getOrgDisableBill(parentDy.getLong("boid"));
            if (billDy != null) {
                getView().showTipNotification(
                        String.format(Locale.ROOT,
                                ResManager.loadKDString("上级行政组织在在途单据（编号：%s）中做了“停用”操作，不能调整到该组织下，请修改。",
                                        "AdminorgReviseInfoPlugin_3",
                                        "odc-homs-formplugin", new Object[0]),
                                billDy.getString("billno")));
                // Only the pending disable bill case clears the parent. That setValue calls
                // propertyChanged again, and this method returns early because the new value is
                // null.
                getView().getModel().setValue("parentorg", null);
                return;
            }
            //系统参数不允许待停用相关变更时，进行校验
            if (!SystemParamHelper.getAllowTobeDisableChg(getModel().getDataEntity().getLong("org.id"))) {
                //上级行政组织是否待停用
                if (parentDy.getBoolean(TOBEDISABLEFLAG)) {
                    getView().showTipNotification(
                            ResManager.loadKDString("上级行政组织已待停用，请修改。",
                                    "AdminorgReviseInfoPlugin_2",
                                    "odc-homs-formplugin", new Object[0]));
                    return;
                }
                //是否有待生效的停用单据
                DynamicObject tobeDisableFlagDy =
                        HOMSAdminOrgBillRepository.getInstance()
                                .getOrgWillDisableBill(parentDy.getLong("boid"));
                // A pending to-be-disabled bill blocks the choice only when the form was opened
                // with isCurrentVersion true and the bill has a non-empty bill number.
                if (Boolean.TRUE.equals(isCurrentVersion) && tobeDisableFlagDy != null
                        && !HRStringUtils.isEmpty(tobeDisableFlagDy.getString("billno"))) {
                    getView()
                            .showTipNotification(
                                    String.format(Locale.ROOT,
                                            ResManager.loadKDString(
                                                    "上级行政组在在途单据（编号：%s）中做了“待停用”操作，不能调整到该组织下，请修改。",
                                                    "AdminorgReviseInfoPlugin_1",
                                                    "odc-homs-formplugin", new Object[0]),
                                            tobeDisableFlagDy.getString("billno")));
                    return;
                }
            }
        }
        this.propChgForParentOrg(newParentDy);
        this.setBelongCompany();
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent event) {
        super.confirmCallBack(event);

        String actionId = event.getCallBackId();
        // Yes recomputes the belonging company for the new type. Any other result reloads the old
        // type by the id carried in the custom value. It is set directly on the data entity and
        // the view is refreshed, and Long 0 is stored when that type no longer exists.
        if (actionId.equals(CHG_ORG_TYPE)) {
            if (event.getResult() == MessageBoxResult.Yes) {
                // 确认切换行政组织类型后，重新设置所属公司
                this.setBelongCompany();
            } else {
                DynamicObject dynamicObject = getModel().getDataEntity();
                HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgtype");
                DynamicObject orgType = helper
                        .queryOne(new QFilter[]{new QFilter("id", "=", Long.valueOf(event.getCustomVaule()))});
                dynamicObject.set("adminorgtype", orgType != null ? orgType : Long.valueOf(0L));
                getView().updateView("adminorgtype");
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String fieldKey = changedArgs.getProperty().getName();
        // The current workplace is handed to the area and city handlers together with the change.
        DynamicObject workplace = getModel().getDataEntity().getDynamicObject("workplace");
        switch (fieldKey) {
            case "companyarea":
                AdminOrgBatchChgHelper.propChgForCountryArea(changedArgs, getModel(), workplace, "");
                break;
            case "city":
                AdminOrgBatchChgHelper.propChgForCity(changedArgs, getModel(), workplace, "");
                break;
            case "parentorg":
                this.parentOrgChgdCallBack(changedArgs);
                break;
            case "changescene":
                // The change reason ids listed on the new scene are loaded, keeping only enabled
                // ones within the base data scope of the form's org. Exactly one match becomes the
                // default. Zero or several clear the field. For example, a scene with three
                // reasons of which one is enabled sets that one. A cleared scene clears the field.
                if (changedArgs.getChangeSet()[0].getNewValue() == null) {
                    getModel().setValue("changereason", null);
                    break;
                }
                Set<Long> changeReasonSet =
                        ((DynamicObject) changedArgs.getChangeSet()[0].getNewValue())
                                .getDynamicObjectCollection(
                                        "changereason")
                                .stream()
                                .map(dyn -> dyn.getLong("fbasedataid.id"))
                                .collect(Collectors.toSet());
                HRBaseServiceHelper helper =
                        new HRBaseServiceHelper("haos_orgchangereason");
                DynamicObject[] dynamicObjects =
                        helper.loadDynamicObjectArray(
                                new QFilter[]{
                                        new QFilter("id", "in",
                                                changeReasonSet),
                                        BaseDataHelper.getBaseDataFilter("haos_orgchangereason",
                                                ((DynamicObject) getModel()
                                                        .getValue("org"))
                                                        .getLong("id")),
                                        new QFilter("enable", "=",
                                                "1")});
                if (dynamicObjects.length == 1) {
                    getModel().setValue("changereason",
                            dynamicObjects[0]);
                } else {
                    getModel().setValue("changereason", null);
                }
                break;
            case "adminorgtype":
                this.orgTypeChgCallBack(changedArgs);
                break;
            case TOBEDISABLEFLAG:
                // Turning the flag on shows the date: it is filled from getTobeDisabledDate when
                // the flag was off at load, or restored to the loaded date otherwise. Turning it
                // off hides the date and clears it if the flag was on at load, or restores the
                // loaded date otherwise.
                if ((Boolean) changedArgs.getChangeSet()[0].getNewValue()) {
                    getView().setVisible(Boolean.TRUE, TOBEDISABLEDATE);
                    // 切换到是待停用，且之前不是待停用，自动计算待停用时间或者还原之前的待停用时间
                    if (!originalTobeDisableFlag) {
                        Date tobeDisabledDate = getTobeDisabledDate();
                        getModel().setValue(TOBEDISABLEDATE, tobeDisabledDate);
                    } else {
                        getModel().setValue(TOBEDISABLEDATE, originalTobeDisableDate);
                    }
                } else {
                    getView().setVisible(Boolean.FALSE, TOBEDISABLEDATE);
                    // 切换到不是待停用，之前是待停用，那么需要把原来的待停用时间清空；否则还原之前的待停用时间
                    if (originalTobeDisableFlag) {
                        getModel().setValue(TOBEDISABLEDATE, null);
                    } else {
                        getModel().setValue(TOBEDISABLEDATE, originalTobeDisableDate);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据时间轴，返回这个行政组织的待停用时间
     *
     * @return 这个行政组织的待停用时间
     */
    private Date getTobeDisabledDate() {
        // Without a boid there is no timeline, so no date is proposed.
        Object boId = getModel().getValue("boid");
        if (boId == null) {
            return null;
        }
        DynamicObject[] allHisAdminOrg = AdOrgRepository.getInstance().load(new QFilter("boid",
                "=", boId));
        // 按照生效日期由小到大排序
        Arrays.sort(allHisAdminOrg, Comparator.comparing(dyn -> dyn.getDate(BSED)));

        // 倒序查找末尾连续待停用版本中的第一条
        int index = -1;
        // The scan walks backwards. The newest version is skipped whatever its flag, and the scan
        // stops at the first older version that is not flagged. For flags [F, T, T, F], index ends
        // at 1 and that version's date is used. For [T, F, F] it stops at index 1 with no match
        // and falls back to the form's bsed.
        for (int i = allHisAdminOrg.length - 1; i >= 0; i--) {
            if (allHisAdminOrg[i].getBoolean(TOBEDISABLEFLAG)) {
                // 是待停用，将其位置设置为第一条待停用版本
                index = i;
            } else if (!allHisAdminOrg[i].getBoolean(TOBEDISABLEFLAG) && i != allHisAdminOrg.length - 1) {
                // 遇到非最后一条且不是待停用的版本，停止查找
                break;
            }
        }

        // 默认置为空
        Date tobeDisabledDate = null;
        if (index >= 0 && index < allHisAdminOrg.length) {
            // 如果有待停用版本，那么就设置为这个版本的待停用日期
            tobeDisabledDate = allHisAdminOrg[index].getDate(TOBEDISABLEDATE);
        } else if (getModel().getValue(BSED) instanceof Date) {
            // 如果没有待停用版本，那么就设置为生效日期
            tobeDisabledDate = (Date) getModel().getValue(BSED);
        }
        return tobeDisabledDate;
    }

    /**
     * With no search date, only the current version matches. Otherwise the match is a version
     * whose bsed to bsled range covers the truncated date, whose datastatus is effecting and which
     * is not the current version. For example, a search date of 10 March matches a non-current
     * version running 1 March to 31 March.
     */
    private QFilter buildHisFilter(String property, Object... id) {
        Date searchDate = getSearchDate();
        QFilter filter = new QFilter(property, "in", id);
        if (searchDate == null) {
            filter.and(new QFilter("iscurrentversion", "in", "1"));
        } else {
            searchDate = HRDateTimeUtils.truncateDate(searchDate);
            filter.and(new QFilter(BSED, "<=", searchDate)
                    .and(new QFilter("bsled", ">=", searchDate)));
            QFilter statusFilter = new QFilter("datastatus", "in",
                    new String[]{HisModelDataStatusEnum.EFFECTING.getStatus()})
                    .and("iscurrentversion", "=", "0");
            filter.and(statusFilter);
        }
        return filter;
    }

    /**
     * Same pattern for time-ranged data: iscurrentdata when no date is given, otherwise records
     * whose startdate to enddate range covers the truncated date.
     */
    private QFilter buildHisTimeFilter(String property, Object... id) {
        Date searchDate = getSearchDate();
        QFilter filter = new QFilter(property, "in", id);
        if (searchDate == null) {
            filter.and(new QFilter("iscurrentdata", "in", "1"));
        } else {
            searchDate = HRDateTimeUtils.truncateDate(searchDate);
            filter.and(new QFilter("startdate", "<=", searchDate)
                    .and(new QFilter("enddate", ">=", searchDate)));
        }
        return filter;
    }

    private Date getSearchDate() {
        // If no current version exists, or this record's id equals the current version's
        // sourcevid, the search date is today at start of day. Otherwise it is this version's own
        // bsed. For example, editing an older version effective on 1 March searches as of 1 March.
        DynamicObject orgDy = HOMSAdminOrgRepository.getInstance().getOrgDyByBoId(getModel().getDataEntity().getLong("boid"));
        Long orgId = getModel().getDataEntity().getLong("id");
        if (orgDy == null || orgId.equals(orgDy.getLong("sourcevid"))) {
            return OrgDateTimeUtil.getStartOfDay(new Date());
        }
        return getModel().getDataEntity().getDate(BSED);
    }

    /**
     * The org's full name is resolved at the same search date used for the F7 filters, so it is
     * consistent with the versions those pickers offer.
     */
    private void setFullLongName(Long boId) {
        OrgFullNameServiceWrapper fullNameServiceWrapper = new OrgFullNameServiceWrapper();
        String orgFullName = fullNameServiceWrapper.getOrgFullName(boId, getSearchDate());
        getModel().setValue("fullname", orgFullName);
    }

    private void showStatusAndDate(DynamicObject dataEntity) {
        Object tobedisableflag = dataEntity.get(TOBEDISABLEFLAG);
        // A null flag counts as not to be disabled.
        boolean flag = tobedisableflag == null ? Boolean.FALSE : (Boolean) tobedisableflag;
        String enable = dataEntity.getString("enable");
        // Everything is hidden first, and then only the fields that match the state are shown
        // again. A disabled org ("0") shows its disable date. An enabled, flagged org hides the
        // enable field and shows the flag and its date.
        getView().setVisible(Boolean.FALSE, new String[]{BSED, TOBEDISABLEDATE, DISABLEDATE, TOBEDISABLEFLAG});
        getView().setVisible(Boolean.TRUE, "enable");
        if (enable.equals("0")) {
            // 停用状态没有待停用
            getView().setVisible(Boolean.TRUE, DISABLEDATE);
        } else {
            if (flag) {
                // 隐藏状态展示栏
                getView().setVisible(Boolean.FALSE, "enable");
                getView().setVisible(Boolean.TRUE, TOBEDISABLEDATE, TOBEDISABLEFLAG);
            }
        }
    }

    private void setParamsEnable() {
        // In edit status the form works as a revision: it hides index, sets change type and change
        // scene to the revise constants, and shows parentorg_name in place of fullname. Other
        // statuses show index, the status group and fullname.
        if (getView().getFormShowParameter().getStatus().equals(OperationStatus.EDIT)) {
            // 编辑状态设置控件为不可见
            getView().setEnable(Boolean.FALSE, "index");
            getView().setVisible(Boolean.FALSE, "index");
            Boolean isCurrentVersion =
                    (Boolean) getView().getFormShowParameter().getCustomParam("isCurrentVersion");
            // Only when the form was opened as the current version are the status group and flag
            // shown. The to-be-disabled date is shown only if the flag reads as "1" in text form.
            if (isCurrentVersion != null && isCurrentVersion) {
                getView().setVisible(Boolean.TRUE, "statusinfoflex");
                getView().setVisible(Boolean.FALSE, "enable");
                getView().setVisible(Boolean.TRUE, TOBEDISABLEFLAG);
                if (HRStringUtils.equals(getModel().getDataEntity().getString(TOBEDISABLEFLAG), "1")) {
                    getView().setVisible(Boolean.TRUE, TOBEDISABLEDATE);
                }
            } else {
                getView().setVisible(Boolean.FALSE, "statusinfoflex");
            }
            getModel().setValue("changetype",
                    OrgBatchChgBillConstants.CHANGE_TYPE_REVISE);
            getModel().setValue("changescene",
                    OrgBatchChgBillConstants.CHANGE_SCENE_REVISE);
            getView().setVisible(Boolean.TRUE, "parentorg_name");
            getView().setVisible(Boolean.FALSE, "fullname");

            // 修订的数据，设置上级行政组织全称
            if (getModel().getDataEntity().getDynamicObject("parentorg") != null) {
                // The parent's full name is taken as of this version's bsled. propChgForParentOrg
                // uses modifytime instead when the parent changes later.
                Date modifyTime = getModel().getDataEntity().getDate("bsled");
                Long parentOrgId = getModel().getDataEntity().getDynamicObject("parentorg").getLong("id");
                OrgFullNameServiceWrapper wrapper = new OrgFullNameServiceWrapper();
                String orgFullName = wrapper.getOrgFullName(parentOrgId, modifyTime);
                getModel().setValue("parentorg_name", orgFullName);
            }
        } else {
            getView().setVisible(Boolean.TRUE, "statusinfoflex", "index");
            getView().setVisible(Boolean.FALSE, "parentorg_name");
            getView().setVisible(Boolean.TRUE, "fullname");
        }

        // 若当前是集团，则不可编辑待停用标识
        Long rootOrgId = OrgServiceUtil.getAdminRootOrgId();
        Long boid = getModel().getDataEntity().getLong("boid");
        // The root org's to-be-disabled flag stays read-only in every status.
        if (rootOrgId.equals(boid)) {
            getView().setEnable(Boolean.FALSE, TOBEDISABLEFLAG);
        }
    }

    private void propChgForParentOrg(DynamicObject newValue) {
        // A null parent clears the displayed parent full name.
        if (newValue == null) {
            getModel().setValue("parentorg_name", null);
            return;
        }
        // 获取上级行政组织的id，通过id获得全名
        Long adminOrgId = newValue.getLong("id");
        // 获得修改时间
        Date modifyTime = getModel().getDataEntity().getDate("modifytime");
        // 根据这两个字段获得上级组织的全称
        OrgFullNameServiceWrapper fullNameServiceWrapper = new OrgFullNameServiceWrapper();
        // The parent's full name is resolved at the record's modifytime, not at the search date.
        String orgLongName = fullNameServiceWrapper.getOrgFullName(adminOrgId, modifyTime);
        // 将值赋予上级组织的全称
        getModel().setValue("parentorg_name", orgLongName);
    }

    private void setBelongCompany() {
        DynamicObject orgTypeDy =
                getModel().getDataEntity().getDynamicObject("adminorgtype");
        DynamicObject parentDy =
                getModel().getDataEntity().getDynamicObject("parentorg");
        // A group or company type makes the org its own belonging company, set by this record's
        // id. A region or department with a parent takes the parent's belonging company, reloaded
        // by id with its version fields. With no type, another type, or no parent, the field is
        // left as it is.
        if (orgTypeDy != null) {
            Long typestd = orgTypeDy.getLong("adminorgtypestd.id");
            // 行政组织是集团或公司类型时，组织本身作为所属公司
            if (OrgFastChgBillConstants.ID_ORGTYPE_GROUP.equals(typestd)
                    || OrgFastChgBillConstants.ID_ORGTYPE_COMPANY.equals(typestd)) {
                getModel().setValue("belongcompany",
                        Long.valueOf(getModel().getDataEntity().getLong("id")));
            } else if ((OrgFastChgBillConstants.ID_ORGTYPE_REGION.equals(typestd)
                    || OrgFastChgBillConstants.ID_ORGTYPE_DEPARTMENT.equals(typestd))
                    && parentDy != null) {
                DynamicObject parentBelongCompany =
                        parentDy.getDynamicObject("belongcompany");
                // A parent without a belonging company also leaves the field unchanged.
                if (parentBelongCompany != null) {
                    HRBaseServiceHelper serviceHelper =
                            new HRBaseServiceHelper("haos_adminorgdetail");
                    QFilter idFilter =
                            new QFilter("id", "=",
                                    parentBelongCompany.getLong("id"));
                    String baseInfoStr = "id,boid,name,bsed,bsled,iscurrentversion";
                    DynamicObject hisBelongCompany =
                            serviceHelper.queryOne(baseInfoStr, new QFilter[]{idFilter});
                    getModel().setValue("belongcompany", hisBelongCompany);
                }
            }
        }
    }

    /**
     * Any toolbar item click records skipChangeTips as "true" in the page cache, whatever the
     * item.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // 记录按钮点击，跳过变更提示
        getPageCache().put("skipChangeTips", "true");
    }

    /**
     * firstbsed becomes editable only when this version's effective day equals the business
     * object's first effective day, with both dates truncated to the day before comparing.
     */
    private void setFieldEnable() {
        DynamicObject bo = OrgRepository.getInstance().queryOriginalOneByPk("firstbsed", getModel().getDataEntity().getLong("boid"));
        Date bsed = HRDateTimeUtils.truncateDate(getModel().getDataEntity().getDate(BSED));
        Date firstEffdt = HRDateTimeUtils.truncateDate(bo.getDate("firstbsed"));
        if (HRDateTimeUtils.dayEquals(bsed, firstEffdt)) {
            getView().setEnable(Boolean.TRUE, "firstbsed");
        } else {
            getView().setEnable(Boolean.FALSE, "firstbsed");
        }
    }
}
