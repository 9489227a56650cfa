/*
 * Backs the detail form for one entry of the administrative-organization batch change bill. It
 * loads or copies the entry when the form binds, fills in defaults such as the managing org, the
 * change scene, the change reason and the sort index, and adds hover tips. While the user edits,
 * it narrows each basedata F7 lookup and keeps related fields in step. Before save it swaps
 * collaboration teams for their historical versions and gathers child names and numbers from the
 * parent bill, so server-side validators can check the bill as a whole. On a successful save it
 * returns the entry id to the parent view.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.haos.business.util.AdminOrgSortUtils;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.haos.common.constants.TeamCoopRelConstants;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

/**
 * @Description 行政组织批量变更账单——分录详情
 *
 */
public final class AdminOrgBatchDetailPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener {

    /**
     * Field keys that get a hover tip in setTips; each key is both the prompt key sent to the hrcs
     * service and the control key looked up on the form.
     */
    private static final String[] TIPS_ARR = {
            "changereason",
            "adminorg",
            "adminorgtype",
            "corporateorg",
            "index",
            "struct_long_name"};

    @Override
    public void beforeBindData(EventObject e) {
        // Binding order matters: the managing org is set before setDefaultValue because
        // setChangeScene reads "org" for its base-data filter on the plain entity form.
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String mergeSplit = (String) formShowParameter.getCustomParam("mergeSplit");
        // A non-empty mergeSplit other than "0" means the form was opened from a merge or split;
        // in that case mergesplitstatus ends as "0", and otherwise it is set to "2".
        if (!HRStringUtils.isEmpty(mergeSplit) && !HRStringUtils.equals("0", mergeSplit)) {
            String mergeSplitStatus = (String) this.getModel().getValue("mergesplitstatus");
            // Copying runs only when the status is not already "0", so the source entry is cloned
            // once rather than on every rebind.
            if (!HRStringUtils.equals(mergeSplitStatus, "0")) {
                Object entryId = formShowParameter.getCustomParam("id");
                // An id of 0 or no id at all means there is no stored entry to clone, so the form
                // keeps its own data.
                if (entryId != null && Long.parseLong(entryId.toString()) != 0L) {
                    HRBaseServiceHelper orgChgBillEntryDAO = new HRBaseServiceHelper("homs_batchorgentity");
                    DynamicObject entry = orgChgBillEntryDAO.loadDynamicObject(new QFilter("id", "=", entryId));
                    // Copies the stored entry field by field into the form's entity, then gives it
                    // a fresh id so saving creates a new entry and leaves the source row in place.
                    HRDynamicObjectUtils.copy(entry, this.getModel().getDataEntity(true));
                    this.getModel().setValue("id", ORM.create().genLongId("homs_batchorgentity"));
                }
            }

            this.getModel().setValue("mergesplitstatus", "0");
        } else {
            this.getModel().setValue("mergesplitstatus", "2");
        }
        this.setOrg();
        // A first collaboration-relation row with no relation type is treated as an empty
        // placeholder and removed before binding.
        if (getModel().getDataEntity().getDynamicObjectCollection("cooprelentryentity").size() > 0 &&
                getModel().getDataEntity().getDynamicObjectCollection("cooprelentryentity").get(0).getDynamicObject("coopreltype")==null) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryRows("cooprelentryentity", new int[]{0});
        }
        setDefaultValue();
        this.setTips();
        // The sequence passed by the caller is applied only when the entity has none yet (0), so a
        // sequence already stored is kept.
        if(formShowParameter.getCustomParam("sequence") != null && this.getModel().getDataEntity(true).getInt("sequence") == 0) {
            this.getModel().setValue("sequence", formShowParameter.getCustomParam("sequence"));
        }
        Object orgFixed = formShowParameter.getCustomParam("orgFixed");
        // The custom param orgFixed = "1" locks the adminorg field so the caller's chosen
        // organization cannot be changed.
        if(orgFixed != null && HRStringUtils.equals("1", orgFixed.toString())) {
            this.getView().setEnable(Boolean.valueOf(false), new String[]{"adminorg"});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding so the helper works on the bound data.
        AdminOrgBatchChgHelper.delNoneStructParent(this.getView());
        // Clears the dirty flag so the values set during beforeBindData do not count as user
        // edits.
        this.getModel().setDataChanged(false);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Only in add-new and edit status is "org" made editable again; in other statuses the
        // form's own enable state stands.
        if (OperationStatus.ADDNEW.equals(status) || OperationStatus.EDIT.equals(status)) {
            this.getView().setEnable(Boolean.TRUE, new String[]{"org"});
        }

    }

    /**
     * Fills the change scene first, then the bill id passed in by the parent bill.
     */
    private void setDefaultValue() {
        setChangeScene();

        // 从账单中传过来的账单ID给单据上赋值
        Object billId = this.getView().getFormShowParameter().getCustomParam("billid");
        if (billId != null) {
            // The param may come as a string or a number, so it goes through String.valueOf before
            // parsing to long.
            this.getModel().setValue("billid", Long.parseLong(String.valueOf(billId)));
        }
    }

    private void setChangeScene() {
        // Nothing is done when a scene is already set, so a scene the user picked or that was
        // copied in is never overwritten.
        DynamicObject changeScene = getModel().getDataEntity().getDynamicObject("changescene");
        if (Objects.isNull(changeScene)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_changescene");
            QFilter statusFilter = new QFilter("status", "=", "C");
            // The enable filter compares against the char '1', while the change-reason query later
            // uses the string "1".
            QFilter enableFilter = new QFilter("enable", "=", '1');
            QFilter changeTypeFilter = new QFilter("orgchangetype.id", "=", getModel().getDataEntity().getLong("changetype.id"));
            QFilter baseDataFilter = null;

            // 根据当前实体判断是上级组织变更还是信息变更
            Object selectObject = this.getView().getFormShowParameter().getCustomParam("selectObject");

            // The parent-change and info-change entities take their extra filter from the JSON
            // custom param selectObject, under "parent_org" or "info_org"; any missing piece
            // returns early and leaves the scene empty.
            if (this.getView().getEntityId().equals("homs_batchorgentityparent")) {
                if (selectObject == null) {
                    return;
                }
                // selectObject is a JSON string; a null or empty parsed map stops the defaulting.
                Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(selectObject.toString(), Map.class);
                if (map == null || map.size() == 0) {
                    return;
                }
                HashMap parentOrg = (HashMap<String, Object>) map.get("parent_org");
                if (parentOrg == null || parentOrg.size() == 0) {
                    return;
                }
                Object masterId = parentOrg.get("id");
                if (masterId == null) {
                    return;
                }
                long id = Long.parseLong(masterId.toString());
                // The id read from the map is matched against orgchangetype.id, alongside the
                // change-type filter built above.
                baseDataFilter = new QFilter("orgchangetype.id", "=", id);
            } else if (this.getView().getEntityId().equals("homs_batchorgentityinfo")) {
                if (selectObject == null) {
                    return;
                }
                Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(selectObject.toString(), Map.class);
                if (map == null || map.size() == 0) {
                    return;
                }
                HashMap parentOrg = (HashMap<String, Object>) map.get("info_org");
                if (parentOrg == null || parentOrg.size() == 0) {
                    return;
                }
                Object masterId = parentOrg.get("id");
                if (masterId == null) {
                    return;
                }
                long id = Long.parseLong(masterId.toString());
                baseDataFilter = new QFilter("orgchangetype.id", "=", id);
            } else {
                // The plain entity form limits scenes to those visible to the managing org under
                // base-data control, which is why setOrg must run first.
                baseDataFilter = BaseDataHelper.getBaseDataFilter("haos_changescene", ((DynamicObject) (getModel().getValue("org"))).getLong("id"));
            }

            // Loads every scene that passes all four filters and drops the one with id 1070 before
            // counting.
            DynamicObject[] changeSceneDyns = Arrays.stream(
                    serviceHelper.loadDynamicObjectArray(new QFilter[]{statusFilter, enableFilter, changeTypeFilter, baseDataFilter})).filter(
                            dyn -> dyn.getLong("id") != OrgBatchChgBillConstants.CHANGE_SCENE_ENABLE
                    ).collect(Collectors.toList()).toArray(new DynamicObject[0]);
            // A scene is filled in only when exactly one candidate is left; with zero or several
            // the user has to choose. Likewise a change reason is filled in only when that scene
            // lists exactly one.
            if (changeSceneDyns != null && changeSceneDyns.length == 1) {
                getModel().setValue("changescene", changeSceneDyns[0]);
                DynamicObjectCollection dynamicObjectCollection = changeSceneDyns[0].getDynamicObjectCollection("changereason");
                if (dynamicObjectCollection.size() == 1) {
                    getModel().setValue("changereason", dynamicObjectCollection.get(0).getDynamicObject("fbasedataid"));
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        // Read once up front because the area and city helpers both need the current workplace.
        DynamicObject workplace = getModel().getDataEntity().getDynamicObject("workplace");

        switch (fieldKey) {
            case "changescene":
                // Any change of scene clears the reason first, because a reason picked under the
                // old scene may not belong to the new one.
                getModel().setValue("changereason", null);
                if (Objects.nonNull(e.getChangeSet()[0].getNewValue())) {
                    this.getView().setEnable(Boolean.TRUE, new String[]{"changereason"});
                    // Collects the ids of the reasons linked to the new scene through its
                    // multi-basedata collection (fbasedataid).
                    Set<Long> changeReasonSet = ((DynamicObject) (e.getChangeSet()[0].getNewValue()))
                            .getDynamicObjectCollection("changereason").stream()
                            .map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_orgchangereason");
                    // Keeps only the reasons that are enabled and in the managing org's base-data
                    // scope; when exactly one is left it is filled in automatically.
                    DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{
                            new QFilter("id", "in", changeReasonSet),
                            BaseDataHelper.getBaseDataFilter("haos_orgchangereason", ((DynamicObject) (getModel().getValue("org"))).getLong("id")),
                            new QFilter("enable", "=", "1")});
                    if (dynamicObjects.length == 1) {
                        getModel().setValue("changereason", dynamicObjects[0]);
                    }

                }
                break;
            case "companyarea":
                AdminOrgBatchChgHelper.propChgForCountryArea(e, getModel(), workplace, "");
                break;
            case "city":
                AdminOrgBatchChgHelper.propChgForCity(e, getModel(), workplace, "");
                break;
            case "parentorg":
                DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
                // The trailing "" and 0 are passed through unchanged to the shared helper, along
                // with the view and the new parent.
                AdminOrgBatchChgHelper.propChgForParentOrg(this.getView(), newValue, "", 0);
                //上级组织变更后，更新排序号
                setIndex(newValue);
                //更新变更类型
                AdminOrgBatchDetailParentPlugin.chartChangeType(getModel(), e);
                break;
            case "index":
                // Clearing the index while a parent is set refills it from the parent's next sort
                // position instead of leaving it empty.
                if (e.getChangeSet()[0].getNewValue() == null && this.getModel().getDataEntity().get("parentorg") != null) {
                    setIndex(getModel().getDataEntity().getDynamicObject("parentorg"));
                }

                // Only values from 1 to 99999 are accepted. For example, 0 or 100000 shows the tip
                // and is replaced by the parent-based index, or by "1" when there is no parent.
                if (e.getChangeSet()[0].getNewValue() != null && (((Integer) e.getChangeSet()[0].getNewValue()) < 1 ||
                                ((Integer) e.getChangeSet()[0].getNewValue()) > 99999)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请输入1-99999的整数。", "AdminorgFastChgPlugin_3", "odc-homs-formplugin", new Object[0]));
                    if (this.getModel().getDataEntity().get("parentorg") != null) {
                        setIndex(getModel().getDataEntity().getDynamicObject("parentorg"));
                    } else {
                        this.getModel().setValue("index", "1");
                    }
                }
                break;
            case "struct_parent_org":
                // The struct_parent_org case falls into an empty default, so only the helper call
                // runs.
                AdminOrgBatchChgHelper.structProjectChg(this.getView(), e);
            default:
        }
    }

    /**
     * Does nothing for a null parent or one with id 0; otherwise it asks AdminOrgSortUtils for the
     * index under the parent's boid (its business id, not the version id) and writes it to
     * "index".
     */
    public void setIndex(DynamicObject parentDy) {
        if (!(parentDy == null || parentDy.getLong("id") == 0L)) {
            int index = AdminOrgSortUtils.getOrgIndex((Long) parentDy.get("boid"));
            this.getModel().setValue("index", index);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Every control fetched here except parentorg is used without a null check, so each must
        // exist on any form that uses this plugin.
        super.registerListener(e);
        BasedataEdit changeScene = this.getView().getControl("changescene");
        changeScene.addBeforeF7SelectListener(this);
        BasedataEdit changeReason = this.getView().getControl("changereason");
        changeReason.addBeforeF7SelectListener(this);
        BasedataEdit city = this.getView().getControl("city");
        city.addBeforeF7SelectListener(this);
        BasedataEdit cooporgteam = this.getView().getControl("cooporgteam");
        cooporgteam.addBeforeF7SelectListener(this);
        BasedataEdit coopreltyp = this.getView().getControl("coopreltype");
        coopreltyp.addBeforeF7SelectListener(this);
        BasedataEdit structParentOrg = this.getView().getControl("struct_parent_org");
        structParentOrg.addBeforeF7SelectListener(this);
        // Routes the collaboration toolbar's item clicks, such as tb_del, to itemClick.
        addItemClickListeners("advcontoolbarap1");
        BasedataEdit parentorg = this.getView().getControl("parentorg");
        // parentorg is the only control checked for null before registering, so forms without it
        // still work.
        if(parentorg != null){
            parentorg.addBeforeF7SelectListener(this);
        }
        BasedataEdit corporateOrg = this.getView().getControl("corporateorg");
        corporateOrg.addBeforeF7SelectListener(this);
        BasedataEdit adminOrgType = this.getView().getControl("adminorgtype");
        adminOrgType.addBeforeF7SelectListener(this);
        // 行政组织层级
        BasedataEdit adminorglayer = this.getView().getControl("adminorglayer");
        adminorglayer.addBeforeF7SelectListener(this);
        // 行政组织职能
        BasedataEdit adminorgFunction = this.getView().getControl("adminorgfunction");
        adminorgFunction.addBeforeF7SelectListener(this);
    }

    /**
     * Guards every registered lookup with one rule, then adds per-field filters or captions.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        DynamicObject orgDy = this.getModel().getDataEntity().getDynamicObject("org");
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(this.getView().getEntityId());
        // The cast to BasedataProp relies on each registered field being a basedata property.
        IDataEntityProperty property = entityType.getAllFields().get(fieldKey);
        Boolean baseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(((BasedataProp)property).getBaseEntityId());
        // When the target basedata is under base-data control, its list depends on the managing
        // org, so the lookup is cancelled until "org" is chosen; parentorg and org are exempt from
        // this check.
        if(baseDataCtrl && orgDy == null &&!HRStringUtils.equals("parentorg", fieldKey) && !HRStringUtils.equals("org", fieldKey)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择组织体系管理组织。", "AdminorgFastChgPlugin_31",
                    "odc-homs-formplugin", new Object[0]));
            beforeF7SelectEvent.setCancel(true);
            return;
        }

        switch (fieldKey) {
            case "changescene":
                // Limits scenes to the entity's current change type and leaves out the id held in
                // CHANGE_SCENE_ENABLE.
                QFilter changeTypeFilter = new QFilter("orgchangetype.id", "=",
                        getModel().getDataEntity().getLong("changetype.id"))
                        .and("id", "!=", OrgBatchChgBillConstants.CHANGE_SCENE_ENABLE);
                beforeF7SelectEvent.getCustomQFilters().add(changeTypeFilter);
                break;
            case "changereason":
                AdminOrgBatchChgHelper.setChangeReasonF7Filter(beforeF7SelectEvent, getModel(), "", Boolean.FALSE);
                break;
            case "city":
                AdminOrgBatchChgHelper.setCityF7Filter(beforeF7SelectEvent, getModel(), "companyarea");
                break;
            case "cooporgteam":
                String entityId = "homs_batchorgentity";
                AdminOrgBatchChgHelper.setCoopOrgTeamFilter(beforeF7SelectEvent, this.getView(), entityId, "cooporgteam");
                beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("协作组织", "AdminorgFastChgPlugin_6",
                        "odc-homs-formplugin", new Object[0]));

                break;
            case "coopreltype":
                this.setCoopTypeFilter(beforeF7SelectEvent);
                beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("协作类型", "AdminorgFastChgPlugin_41",
                        "odc-homs-formplugin", new Object[0]));
                break;
            case "parentorg":
                DynamicObject orgObject = (DynamicObject) getModel().getValue("adminorg");
                // The parent filter and custom params come from the enclosing bill view, which
                // OrgChgUtil.getView finds by form id, so they can reflect the whole bill and not
                // just this entry.
                AdminOrgBatchChgHelper.setParentFilter(OrgChgUtil.getView(this.getView(), "homs_orgbatchchgbill"), orgObject, beforeF7SelectEvent);
                // Virtual organizations are never offered as a parent.
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("isvirtualorg","!=",'1'));
                beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("上级行政组织", "AdminorgFastChgPlugin_7", "odc-homs-formplugin", new Object[0]));
                AdminOrgBatchChgHelper.setParentF7CustomParams(OrgChgUtil.getView(this.getView(), "homs_orgbatchchgbill"), beforeF7SelectEvent.getFormShowParameter());
                break;
            case "corporateorg":
                // Only corporate orgs whose oprsts is "1" are offered.
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("oprsts", "=", "1"));
                break;
            case "struct_parent_org":
                AdminOrgBatchChgHelper.showStructParentOrgF7(beforeF7SelectEvent, this.getView());
                break;
            case "adminorgtype":
                setAdminOrgTypeFilter(beforeF7SelectEvent);
                break;
            default:
        }
    }

    /**
     * 设置协作类型过滤条件
     *
     * @param beforeF7SelectEvent F7选择前事件
     */
    private void setCoopTypeFilter(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 按组织团队类型过滤
        QFilter coopreltypQf  = new QFilter("orgteamtype.fbasedataid", "=", OrgBatchChgBillConstants.OTCLASSIFY_1010);
        // Limits the list to relation types tied to the team type in OTCLASSIFY_1010.
        beforeF7SelectEvent.getCustomQFilters().add(coopreltypQf);

        // 父关联及已录入的协作类型不需带出
        List<Long> typeIds = new ArrayList<>();
        // AFFILIATION_ID is always excluded, and so are types already used in the grid. For
        // example, with rows of types 5 and 7 the filter becomes id not in [AFFILIATION_ID, 5, 7],
        // so each type appears at most once.
        typeIds.add(TeamCoopRelConstants.AFFILIATION_ID);
        DynamicObjectCollection dynamicObjects = getModel().getDataEntity(true).getDynamicObjectCollection("cooprelentryentity");
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            dynamicObjects.forEach(dynamicObject -> {
                // Rows without a type are skipped so no null id ends up in the not-in list.
                if (dynamicObject != null && dynamicObject.getDynamicObject("coopreltype") != null) {
                    typeIds.add(dynamicObject.getLong("coopreltype.id"));
                }
            });
        }
        beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id","not in", typeIds));
    }

    private void setAdminOrgTypeFilter(BeforeF7SelectEvent event) {
        // Reads the form's own entity, not the managing org.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject parentOrg = dataEntity.getDynamicObject("parentorg");
        //变更类型
        long changeTypeId = dataEntity.getLong("changetype.id");
        // 无上级行政组织且变更类型不为新增
        if (parentOrg == null && changeTypeId != AdminOrgDetailConstants.ID_CHANGESCENE_ADD) {
            // When there is no parent and the change type is not ID_CHANGESCENE_ADD, only org
            // types whose standard type is in ADMIN_ORG_TYPE_COMPANY_AND_GROUP are offered; in
            // every other case the list is left unfiltered.
            QFilter stdFilter = new QFilter("adminorgtypestd.id", "in", AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP);
            event.getCustomQFilters().add(stdFilter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        OperationResult result = eventArgs.getOperationResult();
        // A failed result stops here; a null or empty result falls through and is treated like
        // success.
        if (!ObjectUtils.isEmpty(result)){
            if (!result.isSuccess()){
                return;
            }
        }

        if (HRStringUtils.equals(eventArgs.getOperateKey(), "save") || HRStringUtils.equals(eventArgs.getOperateKey(), "saveandnew")) {
            // Both save keys send the saved entry id back to the opening view, which is expected
            // to refresh its entry from it.
            this.getView().returnDataToParent(this.getModel().getDataEntity().getLong("id"));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Only the delete button is handled; a confirmation is shown first because the removed
        // rows cannot be restored.
        if ("tb_del".equals(evt.getItemKey())) {
            EntryGrid cooprelEntryGrid = this.getView().getControl("cooprelentryentity");
            int length = cooprelEntryGrid.getSelectRows().length;
            if (length > 0) {
                ConfirmCallBackListener deleteEntryCallBackListener = new ConfirmCallBackListener("del_row", this);
                // The %s placeholder gets the number of selected rows, and the callback id
                // "del_row" ties the answer back to confirmCallBack.
                this.getView().showConfirm(ResManager.loadKDString("你已选中%s条记录，删除后将不可恢复，是否继续？", "AdminorgFastChgPlugin_0",
                        "odc-homs-formplugin", new Object[]{length}), MessageBoxOptions.OKCancel, deleteEntryCallBackListener);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选中需要操作的行。", "AdminorgFastChgPlugin_4",
                        "odc-homs-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if ("del_row".equals(event.getCallBackId())) {
            // Rows are read again from the grid when the user confirms, so whatever is selected at
            // that moment is what gets deleted.
            if (event.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                EntryGrid cooprelEntryGrid = this.getView().getControl("cooprelentryentity");
                int[] rows = cooprelEntryGrid.getSelectRows();
                this.getModel().deleteEntryRows("cooprelentryentity", rows);
            }
        }
    }

    /**
     * 设置表单上各个字段的提示内容
     */
    private void setTips() {
        // For each key the hrcs service is asked for prompt text built from the current entity;
        // only the first string returned is used, and keys with no text get no tip.
        for (String tipsName : TIPS_ARR) {
            Tips tips = new Tips();
            // The result is cast to a list of strings, so the service must return that type or a
            // ClassCastException follows.
            List<String> tipsStr = (List<String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
                    "queryPromptForString", new Object[]{"homs_batchorgentity", tipsName,
                            this.getModel().getDataEntity()});
            if (!CollectionUtils.isEmpty(tipsStr)) {
                tips.setContent(new LocaleString(tipsStr.get(0)));
                tips.setType("text");
                tips.setTriggerType("hover");
                tips.setIsConfirm(false);
                tips.setShowIcon(true);
                TipsSupport control = (TipsSupport) this.getControl(tipsName);
                // Keys with no matching control on this form are skipped without error.
                if (control != null) {
                    control.addTips(tips);
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only save and saveandnew prepare validation data; other operations pass through
        // unchanged.
        if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "saveandnew")) {
            DynamicObjectCollection coopRelEntry = getModel().getDataEntity(true).getDynamicObjectCollection("cooprelentryentity");
            if (!CollectionUtils.isEmpty(coopRelEntry)) {
                // Teams are matched by boid so each row can be pointed at the historical version
                // in force today.
                Set<Long> orgTeamIdSet = coopRelEntry.stream().map(entry -> entry.getLong("cooporgteam.boid")).collect(Collectors.toSet());
                Map<Long, DynamicObject> teamIdMap = getHisTeamMap(orgTeamIdSet);
                // A row whose team has no matching version gets null in cooporgteam.
                coopRelEntry.forEach(entry -> entry.set("cooporgteam",
                        teamIdMap.get(entry.getLong("cooporgteam.boid"))));
            }
            // The bill view may sit several levels above this form; when none is found the maps
            // stay empty but are still sent.
            IFormView parentView = getBillFormView(this.getView());
            // 构造下级行政组织名称列表
            Map<String, Map<String, ILocaleString>> parentBoIdToChildNameMap = Maps.newHashMapWithExpectedSize(16);
            // 构造下级行政组织编码列表
            Map<String, String> numberMap = Maps.newHashMapWithExpectedSize(16);
            if (parentView != null) {
                // Called in the order add, info, parent, so a later prefix overwrites an earlier
                // one for the same org id.
                setValidateData(parentView, "add", parentBoIdToChildNameMap, numberMap);
                setValidateData(parentView, "info", parentBoIdToChildNameMap, numberMap);
                setValidateData(parentView, "parent", parentBoIdToChildNameMap, numberMap);
            }
            // 放入服务端Option
            operate.getOption().setVariableValue("OP_BILL_CHILD_NAMES_MAP", JSONObject.toJSONString(parentBoIdToChildNameMap));
            operate.getOption().setVariableValue("OP_BILL_NUMBER_MAP", JSONObject.toJSONString(numberMap));
            // The two validator keys are passed through as given by the opener; they are null when
            // the opener did not supply them.
            operate.getOption().setVariableValue("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY",
                    (String) this.getView().getFormShowParameter().getCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
            operate.getOption().setVariableValue("OP_VALIDATOR_BILL_ORG_DISABLE_KEY",
                    (String) this.getView().getFormShowParameter().getCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
        }
    }

    /**
     * 封装历史团队版本
     *
     * @param orgTeamIdSet 组织团队id
     * @return Map<Long, DynamicObject> key=组织团队id value=历史版本组织团队
     */
    private Map<Long, DynamicObject> getHisTeamMap(Set<Long> orgTeamIdSet) {
        // Looks up teams in haos_adminorg by boid, so a team's boid here is an admin org boid.
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorg");
        // Truncated to the start of today so the bsed/bsled range compares whole days.
        Date effDate = HRDateTimeUtils.truncateDate(new Date());
        // Selects non-current versions whose effective range covers today, filtered by datastatus.
        QFilter hisVersionFilter = new QFilter("iscurrentversion", "=", "0")
                .and(new QFilter("bsed", "<=", effDate)
                        .and(new QFilter("bsled", ">=", effDate)))
                .and(new QFilter("datastatus", "in", Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                        HisModelDataStatusEnum.EFFECTING.getStatus())));
        QFilter idFilter = new QFilter("boid", "in", orgTeamIdSet);
        DynamicObject[] orgTeams = adminOrgHelper.loadDynamicObjectArray(new QFilter[]{idFilter, hisVersionFilter});
        // At most one version per boid is expected, since Collectors.toMap throws
        // IllegalStateException on a duplicate key.
        return Arrays.stream(orgTeams).collect(Collectors.toMap(
                team -> team.getLong("boid"), team -> team));
    }

    private void setOrg() {
        // The info and parent entities never take the org param, so their "org" keeps whatever it
        // was bound with.
        if(this.getView().getEntityId().equals("homs_batchorgentityinfo") || this.getView().getEntityId().equals("homs_batchorgentityparent")) {
            return;
        }
        Object orgParam = this.getView().getFormShowParameter().getCustomParam("org");
        String isInit = this.getPageCache().get("isInit");
        // The isInit page-cache flag makes this run only once per page, so a later rebind cannot
        // overwrite an org the user changed.
        if (orgParam != null && HRStringUtils.isEmpty(isInit)) {
            // beginInit/endInit set the value without firing propertyChanged, so no
            // dependent-field logic runs here.
            this.getModel().beginInit();
            this.getModel().setValue("org", orgParam);
            this.getModel().endInit();
            this.getPageCache().put("isInit", "1");
        }
    }

    /**
     * 获取行政组织批量变更账单的视图
     *
     * @param formView 当前视图
     * @return 行政组织批量变更账单的视图
     */
    private IFormView getBillFormView(IFormView formView) {
        // Climbs the parent chain without plugins until a view with form id homs_orgbatchchgbill
        // is found; it returns null once the chain runs out.
        if (formView != null) {
            IFormView parentView = formView.getParentViewNoPlugin();
            if (parentView != null && "homs_orgbatchchgbill".equals(
                    parentView.getFormShowParameter().getFormId())) {
                return parentView;
            }
            return getBillFormView(parentView);
        }
        return null;
    }

    /**
     * 收集账单分录中的下级行政组织名称及编码
     *
     * @param parentView    父组件视图
     * @param prefix        行政组织批量变更账单分录前缀：add、info、parent三个前缀情形
     * @param parentBoIdToChildNameMap 行政组织上级行政组织对应下级行政组织名称Map
     * @param numberMap     行政组织编码map
     */
    private void setValidateData(IFormView parentView, String prefix,
                                        Map<String, Map<String, ILocaleString>> parentBoIdToChildNameMap,
                                        Map<String, String> numberMap) {
        // 行政组织批量变更账单分录
        DynamicObjectCollection entryCol = parentView.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity_" + prefix);
        // Reads the entry rows for one prefix of the bill. For example, an add row with org id 5,
        // parent boid 100 and name N adds {"100": {"5": N}} to the name map and {"5": its number}
        // to the number map.
        for (DynamicObject entryDy : entryCol) {
            // 上级行政组织
            DynamicObject parentOrgDy = entryDy.getDynamicObject(prefix + "_" + "parentorg");
            // 当前行政组织
            String orgIdKey = prefix + "_" + "adminorg.id";
            if ("add".equals(prefix)) {
                // Add rows store the org id directly under add_adminorg, while info and parent
                // rows read it through the .id path of their basedata field.
                orgIdKey = prefix + "_" + "adminorg";
            }
            long orgId = entryDy.getLong(orgIdKey);
            if (parentOrgDy != null) {
                long boId = parentOrgDy.getLong("boid");
                // Rows under the same parent share one inner map, so the validator sees all
                // sibling names of that parent.
                Map<String, ILocaleString> childNameMap = parentBoIdToChildNameMap.get(String.valueOf(boId));
                if (childNameMap == null) {
                    childNameMap = Maps.newHashMapWithExpectedSize(16);
                }
                childNameMap.put(String.valueOf(orgId), entryDy.getLocaleString(prefix + "_" + "name"));
                parentBoIdToChildNameMap.put(String.valueOf(boId), childNameMap);
            }
            // Numbers are recorded even for rows without a parent, so every entry's number can be
            // checked for duplicates.
            numberMap.put(String.valueOf(orgId), entryDy.getString(prefix + "_" + "number"));
        }
    }
}
