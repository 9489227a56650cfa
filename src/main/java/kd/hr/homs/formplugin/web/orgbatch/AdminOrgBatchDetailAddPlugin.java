/*
 * Drives the popup form that adds one new administrative organization to a batch
 * organization-change bill. While binding, it seeds the detail from custom parameters passed by
 * the opener: bill id, org type standard, parent org, effective date and a serialized row to copy.
 * When the record has no number, it derives the belonging company and asks the coding rule service
 * for a number. Later changes to numbering fields recycle the previous rule number and request a
 * new one; page cache flags such as "codeRuleNumber", "notModifiable", "saveResult" and
 * "paramsChangeSetNumber" carry state between those handlers. Closing with unsaved edits asks for
 * confirmation, closing without a save returns the reserved number, and saving sends the org's id,
 * name and row id back to the parent view.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgFindBelongCompanyHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.model.adminorg.FindBelongCompanyModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgFastChgHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.business.utils.PatternUtil;
import kd.hr.homs.common.constants.fastchg.OrgFastChgBillConstants;

/**
 * 批量添加组织信息
 *
 */
public final class AdminOrgBatchDetailAddPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener {

    /**
     * Key of the org type basedata field; F7 selection and the "select_orgtype" confirm both work
     * on this field.
     */
    private static final String ORG_TYPE = "adminorgtype";

    /**
     * Page cache key that getBelongCompany sets to "true" when the org is itself a company or
     * group. readTempBelongCompany reads it to decide whether belongcompany must be cleared before
     * an old number is recycled.
     */
    private static final String CACHE_KEY_IS_BELONG_COMPANY_THIS_ORG = "page_cache_key_is_belong_company_this_org";
    private static final String PARENT = "parentorg";

    /**
     * Renumbering is switched off at the start by setting "paramsChangeSetNumber" to "false", so
     * the many setValue calls below never reach propertyChangedGetNumber. It is switched back on
     * only after the initial number has been set.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getPageCache().put("paramsChangeSetNumber", "false");
        DynamicObject orgDy = this.getModel().getDataEntity();
        long entityId = orgDy.getLong("id");
        // A zero id means a new detail. The type standard comes from the "adminOrgTypeStdId"
        // parameter, falling back to 1040 when it is absent, and is cached as "orgTypeStd" before
        // the view is laid out for that type.
        if (entityId == 0) {//新增
            String adminOrgTypeIdStr = (String) this.getView().getFormShowParameter().getCustomParam("adminOrgTypeStdId");
            Long billId = (Long) this.getView().getFormShowParameter().getCustomParam("billid");
            this.getModel().setValue("billid", billId);
            Long adminOrgTypeStd =
                    HRStringUtils.isEmpty(adminOrgTypeIdStr) ? OrgFastChgBillConstants.ID_ORGTYPE_DEPARTMENT : Long.parseLong(adminOrgTypeIdStr);
            this.getPageCache().put("orgTypeStd", String.valueOf(adminOrgTypeStd));
            this.getPageCache().put("initFlag", "true");
            AdminOrgBatchChgHelper.setOrgInfoViewByType(adminOrgTypeStd, this.getView());
        } else {//编辑or删除
            DynamicObject orgType = orgDy.getDynamicObject(ORG_TYPE);
            Long adminOrgTypeStd = orgType.getLong("adminorgtypestd.id");
            this.getPageCache().put("orgTypeStd", String.valueOf(adminOrgTypeStd));
            AdminOrgBatchChgHelper.setOrgInfoViewByType(adminOrgTypeStd, this.getView());
        }

        // The "parentId" parameter arrives as a string. The parent's displayed full name is
        // resolved against the owning bill's id and modify time, so it reflects the names as of
        // that bill.
        if (!HRStringUtils.isEmpty((String) this.getView().getFormShowParameter().getCustomParam("parentId"))) {
            Long parentOrgId = Long.valueOf((String) this.getView().getFormShowParameter().getCustomParam("parentId"));
            this.getModel().setValue("parentorg", parentOrgId);
            IFormView billView = OrgChgUtil.getView(this.getView());
            Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
            long billId = billView.getModel().getDataEntity().getLong("id");
            this.getModel().setValue("parentorg_name", AdminOrgBatchChgHelper.getThisBillOrgFullName(billId, parentOrgId, modifyTime, billView));
        }
        // "org_bsed" holds epoch milliseconds, for example "1700000000000" becomes that Date.
        // Without it, the effective date defaults to the current time.
        Object orgBsedStr = this.getView().getFormShowParameter().getCustomParam("org_bsed");
        if (orgBsedStr != null) {
            long orgBsedTime = Long.parseLong(orgBsedStr.toString());
            this.getModel().setValue("bsed", new Date(orgBsedTime));
        } else {
            this.getModel().setValue("bsed", new Date());
        }
        this.getModel().setValue("enable", "1");
        // Copies change scene, reason and description from the row saved by the previous
        // save-and-new, if there is one.
        setLastTimeAddOrgInfo();

        // Any mergeSplit value other than empty or "0" hides the save-and-new button.
        String mergeSplit = (String) this.getView().getFormShowParameter().getCustomParam("mergeSplit");
        if (HRStringUtils.isNotEmpty(mergeSplit) && !HRStringUtils.equals("0", mergeSplit)) {
            this.getView().setVisible(false, "bar_saveandnew");
        }
        // Only an unnumbered record gets a derived belonging company and a fresh rule number. An
        // already numbered record keeps its number and only has the field's editability decided.
        if (HRStringUtils.isEmpty(orgDy.getString("number"))) {
            this.setBelongCompany();
            this.setOrgNumber(AdminOrgBatchChgHelper.getAdminorgDetailDy(orgDy), true);
        } else {
            setOrgNumberEnable();
        }
        // From here on, changes to numbering fields trigger recycling and renumbering.
        this.getPageCache().put("paramsChangeSetNumber", "true");

        // A new org gets a generated id written to both orgid and adminorg_id, so the two hold the
        // same value.
        long adminorgid = orgDy.getLong("adminorg_id");
        if (adminorgid == 0) {
            adminorgid = ORM.create().genLongId("haos_adminorgdetail");
            this.getModel().setValue("orgid", adminorgid);
            this.getModel().setValue("adminorg_id", adminorgid);
        }
        // Remembers the current org as "masterOrg" so that declining the "chg_org" confirm can put
        // it back; a missing org is stored as "0".
        this.getPageCache().put("masterOrg", String.valueOf(orgDy.getLong("org.id")));
    }

    /**
     * Used for already numbered records. It locks the number field when no org is chosen, or when
     * a coding rule exists for the org and does not allow edits. In the second case the shown
     * number is cached as "codeRuleNumber" and "notModifiable" is set to "true". That lets
     * setOrgNumber treat the number as rule-issued and stops beforeClosed from recycling it. When
     * no rule exists, the field's state is left unchanged.
     */
    private void setOrgNumberEnable() {
        DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");
        if (org == null) {
            this.getView().setEnable(false, "number");
            return;
        }
        long orgid = org.getLong("id");
        DynamicObject adminorgHrDy = AdminOrgBatchChgHelper.getAdminorgDetailDy(this.getModel().getDataEntity());

        // 判断是否有启用编码规则,且是否是可编辑的
        boolean hasCodeRule = CodeRuleServiceHelper.isExist("haos_adminorgdetail", adminorgHrDy, String.valueOf(orgid));
        if (hasCodeRule) {
            boolean modifiable = CodeRuleServiceHelper.isModifiable("haos_adminorgdetail", adminorgHrDy, String.valueOf(org.getLong("id")));
            if (!modifiable) {
                this.getView().setEnable(false, "number");
                String orgNumber = this.getModel().getDataEntity().getString("number");
                if (HRStringUtils.isNotEmpty(orgNumber)) {
                    this.getView().getPageCache().put("codeRuleNumber", orgNumber);
                    this.getView().getPageCache().put("notModifiable", "true");
                }
                return;
            }

        }
    }

    /**
     * Fills the number from the coding rule of the chosen org. The adminorgHrDy detail is the
     * context the rule reads its parameters from. init is true when called during binding and
     * false after a field change.
     */
    public void setOrgNumber(DynamicObject adminorgHrDy, boolean init) {

        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject org = dataEntity.getDynamicObject("org");
        // Without an org there is no rule context, so the number is locked and left as it is.
        if (org == null) {
            this.getView().setEnable(false, "number");
            return;
        }

        String number = dataEntity.getString("number");
        // 上一次生成的number,属性的变化已经处理了. 编码规则里已经处理好了,这里不用管了.直接展示
        if (HRStringUtils.isNotEmpty(number)) {
            String codeRuleNumber = this.getView().getPageCache().get("codeRuleNumber");
            if (!HRStringUtils.equals(number, codeRuleNumber)) {
                return;
            }
        }

        long orgid = org.getLong("id");

        // 判断是否有启用编码规则,且是否是可编辑的
        boolean hasCodeRule = CodeRuleServiceHelper.isExist("haos_adminorgdetail", adminorgHrDy, String.valueOf(orgid));
        if (hasCodeRule) {
            boolean fromDatabase = dataEntity.getDataEntityState().getFromDatabase();
            boolean modifiable = CodeRuleServiceHelper.isModifiable("haos_adminorgdetail", adminorgHrDy, String.valueOf(org.getLong("id")));
            // A new number is fetched when the rule allows editing, or when the record came from
            // the database and this call follows a field change rather than the initial bind. In
            // every other case the field is locked.
            if (modifiable || (fromDatabase && !init)) {
                // 拿新的number
                try {
                    String orgNumber = CodeRuleServiceHelper.getNumber("haos_adminorgdetail", adminorgHrDy, String.valueOf(org.getLong("id")));
                    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
                    QFilter qFilter = new QFilter("number", "=", orgNumber);
                    // The issued number is checked against existing haos_adminorgdetail records.
                    // If it is already taken, the method calls itself to draw the next one; only
                    // an unused number is shown and cached. Any failure from the rule service or
                    // the query is rethrown as a KDBizException carrying the same message.
                    boolean exists = hrBaseServiceHelper.isExists(qFilter);
                    if (!exists) {
                        this.getModel().setValue("number", orgNumber);
                        this.getView().getPageCache().put("codeRuleNumber", orgNumber);
                    } else {
                        setOrgNumber(adminorgHrDy, init);
                    }
                } catch (Exception exception) {
                    throw new KDBizException(exception.getMessage());
                }

            } else {
                this.getView().setEnable(false, "number");
            }
        } else {
            // No rule for this org: the number is cleared, the cache emptied and the field opened
            // for manual entry.
            this.getModel().setValue("number", null);
            this.getView().getPageCache().put("codeRuleNumber", "");
            this.getView().setEnable(true, "number");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // "isclose" is set to "true" by the "close_addbill" callback just before it invokes close
        // again. On that second pass the dirty flag is dropped so the close goes through, and the
        // flag is reset to "false" for later closes.
        String isCancelOverFlag = this.getView().getPageCache().get("isclose");
        if (HRStringUtils.isNotEmpty(isCancelOverFlag) && "true".equals(isCancelOverFlag)) {
            this.getModel().setDataChanged(false);
            this.getView().getPageCache().put("isclose", "false");
            return;
        }
        boolean dataChanged = this.getModel().getDataChanged();
        // Unsaved edits cancel the close and open a confirm answered in confirmCallBack under
        // "close_addbill". Cancel is labelled as returning to edit and Yes as exiting directly.
        if (dataChanged) {
            event.setCancel(true);
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("close_addbill", this);
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "AdminorgBatchBillPlugin_2", "odc-homs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "AdminorgBatchBillPlugin_3", "odc-homs-formplugin", new Object[0]));

            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若直接退出，将丢失这些更改。", "AdminorgBatchBillPlugin_1", "odc-homs-formplugin", new Object[0]);
            this.getView().showConfirm(msg, this.getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        } else {
            //关闭页面，遗弃编码规则编码
            String codeRuleNumber = this.getView().getPageCache().get("codeRuleNumber");
            String notModifiable = this.getView().getPageCache().get("notModifiable");
            // The reserved number is recycled only when it was issued by the rule, was not locked
            // as non-modifiable, an org is set and no save succeeded. After a save,
            // afterDoOperation has set "saveResult" to "true", so the stored record keeps its
            // number.
            if (!StringUtils.isEmpty(codeRuleNumber) && !"true".equals(notModifiable)) {
                DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");
                if (org == null)
                    return;
                String saveResult = this.getView().getPageCache().get("saveResult");
                // 保存成功， 不需要废弃掉
                if ("true".equals(saveResult)) {
                    return;
                }

                long orgId = org.getLong("id");

                DynamicObject adminorgHrDy = AdminOrgBatchChgHelper.getAdminorgDetailDy(this.getModel().getDataEntity());
                CodeRuleServiceHelper.recycleNumber("haos_adminorgdetail", adminorgHrDy, String.valueOf(orgId), codeRuleNumber);
            }

        }
    }


    /**
     * Runs after binding. It gives a new row a generated id and caches the parent org id as
     * "beforeParentOrgId", which afterDoOperation compares with the saved parent to report a
     * parent change. It also refreshes the parent's full name.
     */
    @Override
    public void afterBindData(EventObject e) {
        long orgId = this.getModel().getDataEntity().getLong("id");
        if (orgId == 0) {
            this.getModel().setValue("id", ORM.create().genLongId("haos_adminorgdetail"));
        }
        IFormView billView = OrgChgUtil.getView(this.getView());
        Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
        long billId = billView.getModel().getDataEntity().getLong("id");
        DynamicObject parentOrg = this.getModel().getDataEntity().getDynamicObject("parentorg");
        if (parentOrg != null) {
            this.getView().getPageCache().put("beforeParentOrgId", parentOrg.getString("id"));
            this.getModel().setValue("parentorg_name", AdminOrgBatchChgHelper.getThisBillOrgFullName(billId, parentOrg.getLong("id"), modifyTime, billView));
        }

        // "selectObject" is JSON of a bill row whose keys carry an "add_" prefix. The prefix is
        // stripped, so "add_city" becomes "city", and only keys accepted by
        // PatternUtil.isExProperty are copied through setValue.
        Object selectObject = this.getView().getFormShowParameter().getCustomParam("selectObject");
        if (selectObject != null) {
            Map<String, Object> map = (Map) SerializationUtils.fromJsonString(selectObject.toString(), Map.class);
            Map<String, Object> noPrefixMap = map.entrySet().stream().collect(HashMap::new, (m, v) -> m.put(v.getKey().replace("add_", ""), v.getValue()), HashMap::putAll);
            List<String> props = new ArrayList<>();
            for (String prop : noPrefixMap.keySet()) {
                if (PatternUtil.isExProperty(prop)) {
                    props.add(prop);
                }
            }
            Stream<String> fields = Stream.of(props.toArray(new String[0]));
            fields.forEach(s -> this.setValue(s, noPrefixMap.get(s)));
        }
        AdminOrgBatchChgHelper.setStructProjectEntry(this.getView(), false, true);
        // The copied values count as initial state, so the dirty flag is reset and closing without
        // edits does not prompt.
        getModel().setDataChanged(false);
    }

    /**
     * Writes one deserialized value into the model. Keys the model does not know and null values
     * are ignored. Single basedata values arrive as maps and only their non-zero "id" is set.
     * Multi-basedata values arrive as lists of maps keyed "fbasedataid_id"; each becomes a
     * collection item holding an empty base-entity object with only that id set. An empty list
     * clears the field.
     */
    private void setValue(String key, Object value) {
        if (this.getModel().getProperty(key) == null) {
            return;
        }
        Class propertyType = this.getModel().getDataEntityType().getProperty(key).getPropertyType();
        DynamicProperty dynamicProperty = this.getModel().getDataEntityType().getProperty(key);
        if (value == null) {
            return;
        }
        if (propertyType.equals(DynamicObject.class) && dynamicProperty instanceof BasedataProp) {
            Object id = ((Map) value).get("id");
            if (id != null && !HRStringUtils.equals(id.toString(), "0")) {
                this.getModel().setValue(key, id);
            }
        } else if (propertyType.equals(DynamicObject.class) && dynamicProperty instanceof MulBasedataProp && value instanceof List) {
            MulBasedataProp property = (MulBasedataProp) this.getModel().getDataEntityType().getProperty(key);
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(property.getBaseEntityId());
            ((List<?>) value).forEach(map -> {
                DynamicObject dy = new DynamicObject(property.getDynamicCollectionItemPropertyType());
                dy.set("fbasedataid_id", (Long) ((Map<?, ?>) map).get("fbasedataid_id"));
                DynamicObject emptyDynamicObject = serviceHelper.generateEmptyDynamicObject();
                emptyDynamicObject.set("id", (Long) ((Map<?, ?>) map).get("fbasedataid_id"));
                dy.set("fbasedataid", emptyDynamicObject);
                dynamicObjectCollection.add(dy);
            });
            this.getModel().setValue(key, dynamicObjectCollection.size() != 0 ? dynamicObjectCollection : null);
        } else {
            this.getModel().setValue(key, value);
        }
    }

    /**
     * Handles parent and org changes first. Once beforeBindData has finished, it renumbers using
     * the old value of the first change in the change set.
     */
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String fieldKey = changedArgs.getProperty().getName();
        boolean isGetNumber = true;
        switch (fieldKey) {
            case "parentorg":
                orgParentChange(changedArgs);
                break;
            case "org":
                AdminOrgFastChgHelper.orgPropertyChanged(changedArgs, this.getView(), this);
                break;
            default:
                break;
        }
        if (HRStringUtils.equals("true", this.getPageCache().get("paramsChangeSetNumber")) && isGetNumber) {
            this.propertyChangedGetNumber(fieldKey, changedArgs.getChangeSet()[0].getOldValue());
        }
    }

    // 部门的上级组织发生变化的时候.维度继承上级组织. 如果此时维度有值. 则不默认继承上级组织
    private void orgParentChange(PropertyChangedArgs changedArgs) {
        // Location is inherited only when a parent was chosen and companyarea is still empty, so
        // values already entered are not overwritten. The three writes happen in init mode, so
        // they do not come back through propertyChanged; the views are refreshed explicitly.
        if (changedArgs.getChangeSet()[0].getNewValue() != null && this.getModel().getDataEntity().getDynamicObject("companyarea") == null) {
            DynamicObject parentOrgDy = (DynamicObject) changedArgs.getChangeSet()[0].getNewValue();
            this.getModel().beginInit();
            this.getModel().setValue("companyarea", HRDyObjectPropUtil.getIdLongObject(parentOrgDy.getDynamicObject("companyarea")));
            this.getModel().setValue("city", HRDyObjectPropUtil.getIdLongObject(parentOrgDy.getDynamicObject("city")));
            this.getModel().setValue("workplace", HRDyObjectPropUtil.getIdLongObject(parentOrgDy.getDynamicObject("workplace")));
            this.getView().updateView("companyarea");
            this.getView().updateView("city");
            this.getView().updateView("workplace");
            this.getModel().endInit();
        }
    }


    /**
     * Writes the derived company in init mode, so this assignment does not itself trigger
     * renumbering. A null result clears the field.
     */
    private void setBelongCompany() {
        DynamicObject belongCompany = this.getBelongCompany();
        this.getModel().beginInit();
        this.getModel().setValue("belongcompany", belongCompany);
        this.getModel().endInit();
        this.getView().updateView("belongcompany");
    }

    /**
     * Derives the company an org belongs to. It returns null with the flag "false" when the type
     * standard or the parent's boid is missing, and null with the flag "true" when this org is
     * itself a company or group. Otherwise the parent decides: a company or group parent yields
     * the org loaded by its boid, and any other parent passes on its own belongcompany.
     */
    private DynamicObject getBelongCompany() {
        if (this.getModel().getDataEntity().getLong("adminorgtype.adminorgtypestd.id") == 0
            || this.getModel().getDataEntity().getLong("parentorg.boid") == 0) {
            this.getView().getPageCache().put(CACHE_KEY_IS_BELONG_COMPANY_THIS_ORG, Boolean.FALSE.toString());
            return null;
        }

        if (AdminOrgFindBelongCompanyHelper.isCompanyOrGroup(this.getModel().getDataEntity())) {
            this.getView().getPageCache().put(CACHE_KEY_IS_BELONG_COMPANY_THIS_ORG, Boolean.TRUE.toString());
            return null;
        }
        DynamicObject parentOrgDy = this.getModel().getDataEntity().getDynamicObject("parentorg");
        if (parentOrgDy != null) {
            long parentOrgId = parentOrgDy.getLong("id");

            // Reloads the parent through OrgRepository so that its type standard, boid and
            // belongcompany are fully populated. A parent that cannot be loaded yields null.
            DynamicObject[] parentOrgDys = OrgRepository.getInstance().loadByPks(Lists.newArrayList(parentOrgId));
            if (parentOrgDys.length > 0) {
                parentOrgDy = parentOrgDys[0];
            } else {
                return null;
            }
            long stdId = parentOrgDy.getLong("adminorgtype.adminorgtypestd.id");

            if (AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(stdId)) {
                DynamicObject[] boDys = OrgRepository.getInstance().loadByPks(Lists.newArrayList(parentOrgDy.getLong("boid")));
                if (boDys.length > 0) {
                    return boDys[0];
                }
            } else {
                return parentOrgDy.getDynamicObject("belongcompany");
            }

        }
        return null;
    }

    private Map<Long, Long> findBelongCompany() {
        long thisOrgId = this.getModel().getDataEntity().getLong("orgid");

        IFormView parentView = this.getView().getParentView();
        IFormView billView;
        if (HRStringUtils.equals("homs_orgbatchchgbill", parentView.getEntityId())) {
            billView = parentView;
        } else {
            billView = parentView.getParentView();
        }
        DynamicObject parentBill = billView.getModel().getDataEntity(true);
        DynamicObjectCollection addEntry = parentBill.getDynamicObjectCollection("entryentity_add");
        // 单据中其他新增的组织加入列表等待分析
        List<FindBelongCompanyModel> addFindBelongCompanyModelList = addEntry.stream().filter(org -> org.getLong("id") != thisOrgId).map(org -> {
            FindBelongCompanyModel findBelongCompanyModel = new FindBelongCompanyModel();
            findBelongCompanyModel.setId(org.getLong("add_adminorg"));
            findBelongCompanyModel.setParentId(org.getLong("add_parentorg.boid"));
            findBelongCompanyModel.setTypeStdId(org.getLong("add_adminorgtype.adminorgtypestd.id"));
            return findBelongCompanyModel;
        }).collect(Collectors.toList());
        // 将本次新建的组织字段加入
        FindBelongCompanyModel thisOrgModel = new FindBelongCompanyModel();
        thisOrgModel.setId(thisOrgId);
        thisOrgModel.setParentId(this.getModel().getDataEntity().getLong("parentorg.boid"));
        thisOrgModel.setTypeStdId(this.getModel().getDataEntity().getLong("adminorgtype.adminorgtypestd.id"));

        addFindBelongCompanyModelList.add(thisOrgModel);

        List<FindBelongCompanyModel> chgFindBelongCompanyModelList = new ArrayList<>();
        return AdminOrgFindBelongCompanyHelper.findBelongCompanyMap(addFindBelongCompanyModelList, chgFindBelongCompanyModelList);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit orgtype = this.getView().getControl(ORG_TYPE);
        orgtype.addBeforeF7SelectListener(this);
        BasedataEdit parent = this.getView().getControl(PARENT);
        parent.addBeforeF7SelectListener(this);
    }


    /**
     * F7选择前
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Opening the org type picker caches the current type standard as "orgTypeStd". Opening
        // the parent picker limits the choices to non-virtual orgs.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(fieldKey, ORG_TYPE)) {
            if (this.getModel().getDataEntity().getDynamicObject("adminorgtype") != null) {
                Long orgTypeStd = this.getModel().getDataEntity().getDynamicObject("adminorgtype").getLong("adminorgtypestd.id");
                this.getPageCache().put("orgTypeStd", String.valueOf(orgTypeStd));
            }
        } else if (HRStringUtils.equals(fieldKey, PARENT)) {
            QFilter filter = new QFilter("isvirtualorg", "=", Boolean.FALSE);
            beforeF7SelectEvent.getCustomQFilters().add(filter);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Handles three confirms. For "select_orgtype", Yes renumbers using the old type id passed
        // as the custom value. Any other answer restores "orgtypeOld" from the cache, where 0
        // means no type, and sets "numberByOrgType" to "0".
        super.confirmCallBack(event);
        if (event.getCallBackId().equals("select_orgtype")) {
            int result = event.getResult().getValue();
            if (result == MessageBoxResult.Yes.getValue()) {
                String orgTypeOldId = event.getCustomVaule();
                this.propertyChangedGetNumber("adminorgtype", Long.valueOf(orgTypeOldId));
            } else {
                Long orgTypeId = Long.valueOf(this.getPageCache().get("orgtypeOld"));
                this.getView().getPageCache().put("numberByOrgType", "0");
                this.getModel().setValue(ORG_TYPE, orgTypeId.equals(0L) ? null : orgTypeId);
            }
        } else if ("close_addbill".equals(event.getCallBackId())) {

            // Cancel keeps the form open with the edits. Any other answer recycles an unsaved rule
            // number, then closes the form.
            if (MessageBoxResult.Cancel == event.getResult()) {
                return;
            }

            //关闭页面，遗弃编码规则编码
            String codeRuleNumber = this.getView().getPageCache().get("codeRuleNumber");
            if (!StringUtils.isEmpty(codeRuleNumber)) {

                DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");

                String saveResult = this.getView().getPageCache().get("saveResult");
                // 保存成功、没有组织或编码不可修改时， 不需要废弃掉
                if (org == null || "true".equals(saveResult) || "true".equals(this.getView().getPageCache().get("notModifiable"))) {
                    // 不做处理
                } else {

                    long orgId = org.getLong("id");

                    DynamicObject adminorgHrDy = AdminOrgBatchChgHelper.getAdminorgDetailDy(this.getModel().getDataEntity());
                    CodeRuleServiceHelper.recycleNumber("haos_adminorgdetail", adminorgHrDy, String.valueOf(orgId), codeRuleNumber);
                }
            }

            // "isclose" must be set before close is invoked, because closing runs beforeClosed
            // again while the data is still dirty and would otherwise prompt a second time.
            this.getView().getPageCache().put("isclose", "true");
            this.getView().invokeOperation("close");
        } else if ("chg_org".equals(event.getCallBackId())) {
            // Yes accepts the new org: it becomes "masterOrg" and the org-dependent base info is
            // cleared in init mode. Otherwise the previous "masterOrg" is restored, with 0 meaning
            // empty, again in init mode so the restore does not re-prompt.
            if (event.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                this.getView().getPageCache().put("masterOrg", String.valueOf(this.getModel().getDataEntity().getLong("org.id")));
                this.getModel().beginInit();
                AdminOrgFastChgHelper.cleanOrgBaseInfo(this.getModel().getDataEntity().getLong("org.id"), this.getView());
                this.getModel().endInit();
            } else {
                Long masterOrgId = Long.valueOf(this.getPageCache().get("masterOrg"));
                this.getModel().beginInit();
                this.getModel().setValue("org", masterOrgId.equals(0L) ? null : masterOrgId);
                this.getView().updateView("org");
                this.getModel().endInit();
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        // Failed operations are ignored. A missing result is treated as success.
        super.afterDoOperation(eventArgs);
        OperationResult result = eventArgs.getOperationResult();
        if (!ObjectUtils.isEmpty(result) && !result.isSuccess()) {
            return;
        }
        IPageCache parentPageCache = this.getView().getParentView().getPageCache();
        String operateKey = eventArgs.getOperateKey();
        // After save or save-and-new, the parent view's cache receives the saved parent id and
        // whether it differs from "beforeParentOrgId"; both are set only when a parent is present.
        // The org id, name and row id are returned to the parent, and "saveResult" marks the
        // number as kept.
        if (HRStringUtils.equals(operateKey, "saveandnew") || HRStringUtils.equals(operateKey, "save")) {
            String beforeParentOrgId = this.getView().getPageCache().get("beforeParentOrgId");
            String addOrgParentChange = "false";
            DynamicObject parentOrg = this.getModel().getDataEntity().getDynamicObject("parentorg");
            if (parentOrg != null) {
                String afterParentOrgId = parentOrg.getString("id");
                if (!HRStringUtils.equals(beforeParentOrgId, afterParentOrgId)) {
                    addOrgParentChange = "true";
                }
                parentPageCache.put("addOrgParentChange", addOrgParentChange);
                parentPageCache.put("parentId", afterParentOrgId);
            }
            // 将当前组织的信息返回给父页面
            Map<String, String> map = new HashMap<>();
            DynamicObject dataEntity = this.getModel().getDataEntity();
            map.put("orgId", dataEntity.getString("orgid"));
            map.put("name", dataEntity.getString("name"));
            map.put("id", dataEntity.getString("id"));
            this.getView().getPageCache().put("saveResult", "true");
            this.getView().returnDataToParent(map);

        }

        // Save-and-new leaves the saved row id in the parent's cache, and the next popup's
        // setLastTimeAddOrgInfo reads it.
        if (HRStringUtils.equals(operateKey, "saveandnew")) {
            parentPageCache.put("lastTimeAddEntryId", String.valueOf(this.getModel().getDataEntity().getLong("id")));
        }
    }

    /**
     * 上次保存并新增的组织的信息，在新建弹窗中自动带出
     */
    private void setLastTimeAddOrgInfo() {
        // The row id left by the last save-and-new is read from the parent view's cache.
        String entryIdStr = this.getView().getParentView().getPageCache().get("lastTimeAddEntryId");
        if (HRStringUtils.isEmpty(entryIdStr)) {
            return;
        }
        Long lastTimeAddEntryId = Long.valueOf(entryIdStr);
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("homs_batchorgentity");
        // Only scene, reason and description are read from the saved homs_batchorgentity row. If
        // the row is not found, nothing is copied.
        DynamicObject addOrgDy = billHelper.queryOne("changescene,changereason,changedescription", lastTimeAddEntryId);
        if (addOrgDy != null) {
            this.getModel().setValue("changescene", addOrgDy.getDynamicObject("changescene"));
            this.getModel().setValue("changereason", addOrgDy.getDynamicObject("changereason"));
            this.getModel().setValue("changedescription", addOrgDy.get("changedescription"));
        }
        // The key is removed whether or not the row was found, so the hint applies to one new
        // popup only.
        this.getView().getParentView().getPageCache().remove("lastTimeAddEntryId");
    }

    /**
     * Only the listed fields feed the coding rule; changes to any other field do nothing here.
     */
    private void propertyChangedGetNumber(String fieldKey, Object oldValue) {
        switch (fieldKey) {
            case "adminorgtype":
            case "adminorglayer":
            case "adminorgfunction":
            case "companyarea":
            case "parentorg":
            case "belongcompany":
            case "city":
            case "workplace":
                if (HRStringUtils.equals(fieldKey, "parentorg")) {
                    fieldKey = "parentorg";
                } else if (HRStringUtils.equals(fieldKey, ORG_TYPE)) {
                    fieldKey = "adminorgtype";
                } else if (HRStringUtils.equals(fieldKey, "belongcompany")) {
                    fieldKey = "belongcompany";
                }

                // 废弃旧的编码
                String codeRuleNumber = this.getView().getPageCache().get("codeRuleNumber");
                if (!StringUtils.isEmpty(codeRuleNumber)) {
                    DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");

                    // Without an org the method returns before the company is recomputed or a
                    // number requested.
                    if (org == null) {
                        return;
                    }
                    long orgId = org.getLong("id");
                    // 废弃编码
                    this.readTempBelongCompany();
                    this.recycleNumber(orgId, codeRuleNumber, Boolean.TRUE, fieldKey, oldValue);
                }

                // The company is recomputed before the number is requested, so the rule sees the
                // new belongcompany. init is false, so a database-loaded record is renumbered as
                // well.
                this.setBelongCompany();
                this.setOrgNumber(AdminOrgBatchChgHelper.getAdminorgDetailDy(this.getModel().getDataEntity()), false);
                break;
            default:
                break;
        }
    }

    /**
     * Clears belongcompany in init mode, without raising change events, when the last derivation
     * found the org to be its own company.
     */
    private void readTempBelongCompany() {
        String belongCompanyStr = this.getView().getPageCache().get(CACHE_KEY_IS_BELONG_COMPANY_THIS_ORG);
        boolean isBelongCompanyThisOrg = Boolean.parseBoolean(belongCompanyStr);
        if (isBelongCompanyThisOrg) {
            // 置空
            this.getModel().beginInit();
            this.getModel().setValue("belongcompany", null);
            this.getModel().endInit();
        }
    }

    /**
     * 废弃旧的编码规则编码
     */
    private void recycleNumber(Long orgId, String codeRuleNumber, Boolean paramsChg, String numberParams, Object numberParamsOb) {
        DynamicObject adminorgHrDy = AdminOrgBatchChgHelper.getAdminorgDetailDy(this.getModel().getDataEntity());
        if (paramsChg) {
            if (adminorgHrDy.get(numberParams) instanceof DynamicObject && numberParamsOb instanceof Long) {
                String baseName = adminorgHrDy.getDynamicObject(numberParams).getDataEntityType().getName();
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(baseName);
                DynamicObject paramDy = hrBaseServiceHelper.loadSingle(numberParamsOb);
                adminorgHrDy.set(numberParams, paramDy);
            } else {
                adminorgHrDy.set(numberParams, numberParamsOb);
            }
        }
        // 前端显示的数值
        String number = this.getModel().getDataEntity().getString("number");
        // Only a number that is still displayed exactly as the rule issued it is recycled. A
        // hand-edited number is never returned to the rule.
        if (HRStringUtils.equals(number, codeRuleNumber)) {
            CodeRuleServiceHelper.recycleNumber("haos_adminorgdetail", adminorgHrDy, String.valueOf(orgId), codeRuleNumber);
        }
    }
}
