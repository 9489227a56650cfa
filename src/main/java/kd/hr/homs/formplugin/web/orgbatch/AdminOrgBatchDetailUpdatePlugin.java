/*
 * Drives a popup that edits one detail row of a batch administrative-organization change bill.
 * Before binding, it reads custom parameters from the parent view: the bill id, the effective date
 * in milliseconds, the row id, the target org id and the row's serialized values. It loads the
 * org's master data through setInfoFromDb and then replays the row's earlier values through
 * setInfoFromEntry, so the row's own values win over the database copy. F7 listeners limit which
 * orgs can be picked and set page-cache flags, so propertyChanged asks for confirmation only after
 * a real pick; confirmCallBack then reloads master data or restores the previous value. A
 * successful save hands the data entity back to the parent and closes the popup.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.haos.common.constants.TeamCoopRelConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgFastChgHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.business.utils.PatternUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

import org.apache.commons.lang3.time.DateUtils;

/**
 * @Description: 调整明细编辑弹框的插件
 */
public class AdminOrgBatchDetailUpdatePlugin extends HRDataBaseEdit implements ClickListener,
        BeforeF7SelectListener, OrgBatchChgBillConstants {

    /**
     * Used only by setValue, which logs the raw list it receives for a multi-select base-data
     * field.
     */
    private static final Log LOG = LogFactory.getLog(AdminOrgBatchDetailUpdatePlugin.class);
    /**
     * 前缀，用于从缓存的dy对象塞值时使用
     */
    public static String prefix;

    /**
     * Page-cache key. beforeF7Select sets it to "true" when the adminorg picker opens, and
     * adminOrgChanged turns it back to "false" before doing anything else. Values written by code,
     * such as setInfoFromDb or the cancel path in confirmCallBack, therefore never raise the
     * switch confirmation.
     */
    private static final String IS_CHANGE_ORG = "isChangeOrg";// 判断组织是否变更
    /**
     * Page-cache key set to "true" when the adminorg type picker opens and reset to "false" when
     * the user confirms an org switch in confirmCallBack.
     */
    private static final String IS_CHANGE_ORG_TYPE = "isChangeOrgType";// 判断组织类型是否变更

    /**
     * Runs after the model is bound. It clears the dirty flag so that values filled in during
     * binding do not count as user edits.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getModel().setDataChanged(false);
    }

    /**
     * 重写绑定前方法
     * 1。将传送过来的调整单单据头赋值给billid
     * 2。将父界面传过来的id参数赋值给id字段
     * 3。设置可用性为1
     * 4。将当前组织设置到页面缓存，用以确定之后的操作下编辑是要重新绑定还是清除
     * 5。setInfoFromDb
     * 6。调用setInfoFromEntry
     */
    @Override
    public void beforeBindData(EventObject e) {
        // The effective date comes in as millisecond text under "org_bsed" and falls back to the
        // current date. It feeds both bsed and tobedisabledate, and propertyChanged,
        // setInfoFromEntry and setInfoFromDb parse it the same way.
        super.beforeBindData(e);
        Long billId = (Long) this.getView().getFormShowParameter().getCustomParam("billid");
        Object orgBsed = this.getView().getFormShowParameter().getCustomParam("org_bsed");
        long orgBsedTime = orgBsed != null ? Long.parseLong(String.valueOf(orgBsed)) : HRDateTimeUtils.getNowDate().getTime();
        long id = this.getModel().getDataEntity().getLong("id");
        // A new row arrives with id 0, so its id is taken from the parent's "id" parameter. An id
        // that is already set is left untouched.
        if(id==0L) {
            Object idStr = this.getView().getFormShowParameter().getCustomParam("id");
            if(idStr != null) {
                this.getModel().setValue("id", Long.valueOf(String.valueOf(idStr)));
            }
        }
        boolean isChange = false;
        // When the parent reports the org as changed ("1"), the entity is marked as loaded from
        // the database and isChange becomes true. setInfoFromDb then rebuilds every field and
        // entry even for a row that already exists.
        if("1".equals(this.getView().getFormShowParameter().getCustomParam("adminorg_changed"))) {
        	isChange = true;
        	this.getModel().getDataEntity().getDataEntityState().setFromDatabase(true);
        }
        this.getModel().setValue("billid", billId);
        this.getModel().setValue("enable", "1");
        // 是否撤销
        Boolean tobedisableflag = (Boolean) this.getModel().getValue("tobedisableflag");
        this.getModel().setValue("tobedisableflag", tobedisableflag);
        if (tobedisableflag) {
            this.getModel().setValue("tobedisabledate", new Date(orgBsedTime));
        } else {
            this.getModel().setValue("tobedisabledate", null);
        }
        // 将当前组织放入页面缓存中，用于判断组织是否被变更，从而确定之后编辑是要重新绑定还是clearentry
        DynamicObject orgDy = this.getModel().getDataEntity().getDynamicObject("org");
        // Stores the current related-org id, or "0" when there is none. The "chg_org" cancel path
        // restores org from this value and turns "0" back into null.
        this.getPageCache().put("masterOrg", orgDy != null ? String.valueOf(orgDy.getLong("id")) : "0");
        this.getModel().setValue("bsed", new Date(orgBsedTime));

        // 将目标主数据行政组织基础信息赋值
        Object orgIdStr = this.getView().getFormShowParameter().getCustomParam("orgid");
        if (orgIdStr != null) {
            Long orgId = Long.valueOf(String.valueOf(orgIdStr));
            setInfoFromDb(orgId,isChange);
        }
        // 因为绑定dy对象，原有的值都会被重置，因此这里在后续的操作前调用setInfoFromEntry重新赋原有值
        this.getModel().beginInit();
        setInfoFromEntry();
        this.getModel().endInit();
        this.getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The adminorg picker always gets this listener. The pickers in the list below are
        // registered only when the control exists on the form, and they have batch fill switched
        // off.
        BasedataEdit adminOrg = (BasedataEdit) this.getView().getControl("adminorg");
        adminOrg.addBeforeF7SelectListener(this);
        List<String> beforeF7ListenerControlList = this.getRegisterBeforeF7ListenerControlList();
        for (String registerBeforeF7Listener : beforeF7ListenerControlList) {
            BasedataEdit basedataEdit = (BasedataEdit) this.getControl(registerBeforeF7Listener);
            if (basedataEdit != null) {
                basedataEdit.setF7BatchFill(false);
                basedataEdit.addBeforeF7SelectListener(this);
            }
        }
    }
    private List<String> getRegisterBeforeF7ListenerControlList() {
        // Control keys whose pickers are handled by beforeF7Select. A key with no matching control
        // is skipped by the null check in registerListener.
        return Arrays.asList("adminorgtype", "parentorg", "adminorgtype", "org");
    }
    /**
     * 重写 beforeF7Select 为 adminorg、parentorg、org 增加过滤器
     * 同时设置了changeOrg 和 changeOrgType为true，用于判断行政组织是否被变更，从而做校验
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Adds query filters or page parameters to the picker according to which field opened it.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // 行政组织
        if ("adminorg".equals(fieldKey)) {
            // 获取有权限行政组织
            AuthorizedOrgResult authorizedOrgResult = AdminOrgBatchChgHelper.getOrgAuth(this.getView());
            // 判断过滤条件
            if (!authorizedOrgResult.isHasAllOrgPerm()) {
                List<Long> hasPermOrgList = authorizedOrgResult.getHasPermOrgs();
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("boid", "in", hasPermOrgList));
            }
            // On popups whose prefix starts with "parent", the admin root org is excluded from the
            // list. The same root filter is also passed to the structure filter in the helper.
            if (prefix.startsWith("parent")) {
                QFilter rootFilter = new QFilter("boid", "!=", OrgServiceUtil.getAdminRootOrgId());
                beforeF7SelectEvent.getCustomQFilters().add(rootFilter);
                AdminOrgBatchChgHelper.filterF7Org(getView().getParentView(),beforeF7SelectEvent, rootFilter);
            } else {
                // 对主体结构限制的行政组织进行过滤
                AdminOrgBatchChgHelper.filterF7Org(getView().getParentView(),beforeF7SelectEvent, null);
            }
            
            // 按照相关组织的基础资料过滤配置进行过滤
            if (this.getModel().getValue("org") != null) {
                // Narrows the choice using the base-data filter configuration of the currently
                // selected related org.
                QFilter baseDataFilter = BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail", Collections.singletonList(((DynamicObject) this.getModel().getValue("org")).getLong("id")));
                beforeF7SelectEvent.getCustomQFilters().add(baseDataFilter);
            }

            // 将日期传递给当前界面
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("searchdate", new Date());
            // Records that the org picker was opened, so the next adminorg change goes through the
            // confirmation in adminOrgChanged.
            this.getPageCache().put(IS_CHANGE_ORG, "true");
        // 上级行政组织
        }else if ("parentorg".equals(fieldKey)) {
            // Removes the row's own org and all its descendants from the parent picker. This stops
            // the org from being made a child of itself or of one of its descendants, which would
            // create a cycle in the hierarchy. The filter is skipped when the helper returns an
            // empty list.
            Long orgId = this.getModel().getDataEntity().getLong("orgid");
            List<Long> orgIds = AdminOrgBatchChgHelper.getOrgAndChildren(orgId);
            if (!orgIds.isEmpty()) {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "not in", orgIds));
            }
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // The parent picker gets the current date truncated with DateUtils as its search date,
            // while the adminorg picker gets the untruncated current date.
            Date date = DateUtils.truncate(new Date(), Calendar.DATE);
            showParameter.getCustomParams().put("searchdate", date);
        // 行政组织类型
        }else if ("adminorgtype".equals(fieldKey)) {
            // Only sets the org-type flag; this picker gets no extra filter.
            this.getPageCache().put(IS_CHANGE_ORG_TYPE, "true");
        // 相关组织字段的过滤
        }else if ("org".equals(fieldKey)) {
            // The related-org picker is limited to orgs the current user holds permission on,
            // unless the user has permission on all orgs.
            HasPermOrgResult permOrgResult = PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(), false);
            if (permOrgResult.hasAllOrgPerm()) {
            } else {
                List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", hasPermOrgs));
            }
        }
    }

    /**
     * 重写 propertyChanged，分别为 adminorg、org 和 tobedisableflag 增加逻辑
     * adminorg：用于调用adminOrgChanged方法，进行校验
     * tobedisableflag：用于控制失效日期的值，撤销状态下设置为生效日期，非撤销状态下为null
     * @param changedArgs
     */
    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        // Only the first entry of the change set is read. For tobedisableflag its new value is
        // used as a boolean.
        String fieldKey = changedArgs.getProperty().getName();
        Object objectNew = changedArgs.getChangeSet()[0].getNewValue();
        switch (fieldKey) {
            //行政组织
            case "adminorg":
                // adminorg changes are checked against the picker flag and may need confirmation
                // before master data is reloaded.
                adminOrgChanged(changedArgs);
                break;
            // 相关组织字段的变化
            case "org":
                // Related-org changes are handled entirely by the shared fast-change helper, which
                // receives this view and this plugin.
                AdminOrgFastChgHelper.orgPropertyChanged(changedArgs, this.getView(), this);

                break;
            // 是否撤销
            case "tobedisableflag":
                // Reapplies the disable-date rule from beforeBindData whenever the user toggles
                // the flag.
                Object orgBsed = this.getView().getFormShowParameter().getCustomParam("org_bsed");
                long orgBsedTime = orgBsed != null ? Long.parseLong(String.valueOf(orgBsed)) : HRDateTimeUtils.getNowDate().getTime();
                if ((boolean)objectNew) {
                    this.getModel().setValue("tobedisabledate", new Date(orgBsedTime));
                } else {
                    this.getModel().setValue("tobedisabledate", null);
                }
                break;
        }
    }

    /**
     * 判断board上行政组织是否变更，组织变更后 页面行政组织变更 传入参数重置为false
     * @param changedArgs
     */
    private void adminOrgChanged(PropertyChangedArgs changedArgs) {
        // Works only after a picker selection. The flag is reset first, so the restoring setValue
        // below and any later code-driven writes come back through here and return at once.
        if("true".equals(this.getPageCache().get(IS_CHANGE_ORG))){
            this.getPageCache().put(IS_CHANGE_ORG, "false");
            // The org cannot be cleared: an emptied value is replaced by the old one.
            if (changedArgs.getChangeSet()[0].getNewValue() ==null) {
                getModel().setValue("adminorg",changedArgs.getChangeSet()[0].getOldValue());
                return;
            }
            DynamicObject org = (DynamicObject) changedArgs.getChangeSet()[0].getOldValue();
            DynamicObject newOrg = (DynamicObject) changedArgs.getChangeSet()[0].getNewValue();
            // The old id is null when no org was set before, which puts the text "null" into the
            // callback value that confirmCallBack checks for.
            Long orgIdOld = org !=null ? org.getLong("id"):null;
            Long orgIdNew =  newOrg !=null ? newOrg.getLong("id"):null;
            if(newOrg != null){
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("adminorg", this);
                // The callback value has the form "old#new". For example, replacing org 100 with
                // 200 gives "100#200", and picking 200 on an empty field gives "null#200".
                this.getView().showConfirm(ResManager.loadKDString("切换行政组织后，当前已修改的内容将会丢失，是否继续？",
                        "AdminorgFastChgPlugin_5", "odc-homs-formplugin", new Object[0]), "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener, null,orgIdOld+"#"+orgIdNew);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Handles the "adminorg" switch confirmation and the "chg_org" related-org confirmation
        // according to the callback id.
        int result = event.getResult().getValue();
        this.getView().getFormShowParameter();
        switch (event.getCallBackId()) {
            case "adminorg":
                // 同意切换或撤销
                if (result == MessageBoxResult.Yes.getValue()) {
                    // Index 1 of the split callback value is the new org id, so "100#200" gives
                    // "200".
                    String orgIdNew = event.getCustomVaule().split("#")[1];
                    this.getPageCache().put(IS_CHANGE_ORG_TYPE, "false");
                    // Reloads with orgChange true, so the coop-relation, extension and structure
                    // entries are rebuilt even for a saved row.
                    setInfoFromDb(Long.parseLong(orgIdNew),true);
                    // The layout and the anchor controls depend on the standard type id of the
                    // newly loaded org type.
                    DynamicObject orgType = getModel().getDataEntity().getDynamicObject("adminorgtype");
                    if (orgType != null) {
                        //重新设置行政组织类型的界面显示
                        AdminOrgBatchChgHelper.setOrgInfoViewByType(orgType.getLong("adminorgtypestd.id"), this.getView());
                        AdminOrgBatchChgHelper.anchorCtlByType(orgType.getInt("adminorgtypestd.id"), this.getView());
                    }
                } else {
                    // 取消，将行政组织恢复到之前的值(直接传id,自动带入编辑字段)
                    String orgIdOld = event.getCustomVaule().split("#")[0];
                    this.getModel().setValue("adminorg", "null".equals(orgIdOld)? null: orgIdOld);
                }
                break;
            case "chg_org":
                // When confirmed, the new related org becomes the cached masterOrg that any later
                // cancel will restore. Its dependent base info is cleared inside an init block so
                // no further change handling runs.
                if (event.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                    // 组织切换成功，清空位置等部分字段
                    getView().getPageCache().put("masterOrg", String.valueOf(getModel().getDataEntity().getLong("org.id")));
                    this.getModel().beginInit();
                    AdminOrgFastChgHelper.cleanOrgBaseInfo(getModel().getDataEntity().getLong("org.id"), getView());
                    this.getModel().endInit();
                } else {
                    // 取消组织切换前的id
                    Long masterOrgId = Long.valueOf(this.getPageCache().get("masterOrg"));
                    this.getModel().beginInit();
                    getModel().setValue("org", masterOrgId.equals(0L) ? null : masterOrgId);
                    getView().updateView("org");
                    this.getModel().endInit();
                }
        }
    
    }

    /**
     * 将页面行政组织基础信息 赋值给基本信息
     */
    protected void setInfoFromEntry() {
        // Replays values the parent serialized for this row. It skips this when the popup was
        // opened from a card, and it always re-applies the type-based layout at the end.
        String isCardStr = (String) this.getView().getFormShowParameter().getCustomParam("iscard");
        // Starts from every field name of the form entity, so only real fields of this form are
        // written.
        List<String> propList = HRDynamicObjectUtils.getFieldsNameList(getModel().getDataEntity().getDataEntityType().getName());
        //未从卡片跳转
        if (!"isCardTrue".equals(isCardStr)) {
            Object selectObject = this.getView().getFormShowParameter().getCustomParam("selectObject");
            if (selectObject != null) {
                // Keys carry the popup prefix. With prefix "parent", "parent_number" becomes
                // "number". replace removes every occurrence of "prefix_", not only a leading one.
                Map<String, Object> map = (Map) SerializationUtils.fromJsonString(selectObject.toString(), Map.class);
                // 去掉字段名中的前缀
                Map<String, Object> noPrefixMap = (Map) map.entrySet().stream().collect(HashMap::new, (m, v) -> m.put(((String) v.getKey()).replace(prefix + "_", ""), v.getValue()), HashMap::putAll);
                // Keeps only names that exist both in the form and in the serialized row, then
                // writes each through setValue, which skips nulls and unwraps base-data maps.
                propList.retainAll(noPrefixMap.keySet());
                Stream<String> fields = Stream.of(propList.toArray(new String[0]));
                fields.forEach(s -> {
                    setValue(s, noPrefixMap.get(s));
                });
                // 是否撤销
                Object orgBsed = this.getView().getFormShowParameter().getCustomParam("org_bsed");
                long orgBsedTime = orgBsed != null ? Long.parseLong(String.valueOf(orgBsed)) : HRDateTimeUtils.getNowDate().getTime();
                Boolean tobedisableflag = (Boolean) this.getModel().getValue("tobedisableflag");
                this.getModel().setValue("tobedisableflag", tobedisableflag);
                if (tobedisableflag) {
                    this.getModel().setValue("tobedisabledate", new Date(orgBsedTime));
                } else {
                    this.getModel().setValue("tobedisabledate", null);
                }
                //将调整单单据信息，赋值给单据头
                this.setValue("billid", this.getView().getFormShowParameter().getCustomParam("billid"));
                // Parent-adjustment popups take parentorg and its display name straight from the
                // serialized row.
                if (prefix.startsWith("parent")) {
                    this.setValue("parentorg", noPrefixMap.get("parentorg"));
                    this.setValue("parentorg_name", noPrefixMap.get("parentorg_name"));
                }
            }
        }
        //控制界面的显示与隐藏
        DynamicObject orgTypeDy = getModel().getDataEntity().getDynamicObject("adminorgtype");
        // Shows or hides sections for the standard type of the bound org type; with no type, the
        // layout stays as it is.
        if (orgTypeDy != null) {
            AdminOrgBatchChgHelper.anchorCtlByType(orgTypeDy.getInt("adminorgtypestd.id"), this.getView());
        }
    }
    /**
     * 取行政组织基础信息 赋值给基本信息
     * @param orgId  行政组织的id
     * @param orgChange 行政组织是否变了
     */
    protected void setInfoFromDb(Long orgId,boolean orgChange) {
    	// Fills the form from the org's master record and rebuilds the entries. An id of 0 does
    	// nothing.
    	String formId = this.getView().getFormShowParameter().getFormId();
    	Object orgBsed = this.getView().getFormShowParameter().getCustomParam("org_bsed");
        long orgBsedTime = orgBsed != null ? Long.parseLong(String.valueOf(orgBsed)) : HRDateTimeUtils.getNowDate().getTime();

        if (orgId.longValue() == 0L) {
            return;
        }
    	//调整明细分录是否已存在
    	Object entryId = this.getView().getFormShowParameter().getCustomParam("id");
        final HRBaseServiceHelper orgChgBillEntryDAO = new HRBaseServiceHelper("homs_batchorgentity");
        // Decides whether this row already exists as a saved batch entry. Together with orgChange,
        // this chooses between a light refresh and a full reload.
        boolean entryIdExists = orgChgBillEntryDAO.isExists(entryId);
        
        DynamicObject orgMasterInfo = AdminOrgBatchChgHelper.getOrgDyById(orgId);

        // The owning bill's id and modify time are used to look up the parents' full names as they
        // stand in this bill.
        IFormView billView = OrgChgUtil.getView(this.getView());
        Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
        long billId = billView.getModel().getDataEntity().getLong("id");

        String isCardStr = (String) this.getView().getFormShowParameter().getCustomParam("iscard");
        Long parentOrgId = this.getModel().getDataEntity().getLong("parentorg.id");
        // Resolves full names for both the master record's parent and the parent currently on the
        // form, keyed by id.
        Map<Long, String> billOrgFullNameMap = AdminOrgBatchChgHelper.getThisBillOrgFullName(
				billId, Lists.newArrayList(orgMasterInfo.getLong("parentorg.id"),parentOrgId), modifyTime, billView);
        // In card mode the parent name fields are filled before the possible early return below,
        // so they are set even for a saved, unchanged row.
        if ("isCardTrue".equals(isCardStr)){
            //上级行政组织的初始值为新组织上个版本的完整名称
            if (BillEntryHelperEnum.parentEntry.getEntityNumber().equals(formId)){
                DynamicObject parentOrg = orgMasterInfo.getDynamicObject("parentorg");
                if (parentOrg != null){
                    this.getModel().setValue("oriparentorg_name", parentOrg.getString("name"));
                }
            }else {
                this.getModel().setValue("oriparentorg_name",  billOrgFullNameMap.get(orgMasterInfo.getLong("parentorg.id")));
            }
            //上级行政组织为之前的完整名称
            this.getModel().setValue("parentorg_name",billOrgFullNameMap.get(parentOrgId));
        }
        //修改不中断查询结构
        if (!orgChange && entryIdExists){
            DynamicObjectCollection structProjectEntry = this.getModel().getEntryEntity("struct_project_entry");
            if (structProjectEntry == null || structProjectEntry.isEmpty()){
                //主数据结构
                AdminOrgBatchChgHelper.setStructView(getView());
            }
            return;
	    }
        // Removes the old coop-relation rows so setCoopInfo does not stack rows from the previous
        // org.
        this.getModel().deleteEntryData("cooprelentryentity");
        // 行政组织boid
        long orgBoId = orgMasterInfo.getLong("boid");
        this.getModel().setValue("adminorgboid", orgBoId);
        DynamicObject[] orgCoopInfoArr = AdminOrgBatchChgHelper.getOldOrgCoopArr(orgBoId);
        // 合作关系赋值
        setCoopInfo(orgCoopInfoArr);
        // 行政组织赋值
        // 行政组织
        this.getModel().setValue("adminorg", orgId);
        // 行政组织虚拟字段
        this.getModel().setValue("orgid", orgId);
        // 行政组织类型
        this.getModel().setValue("adminorgtype", orgMasterInfo.getLong("adminorgtype.id"));
        // 上级行政组织
        if (prefix.startsWith("parent")) {
            this.getModel().setValue("parentorg", null);
        } else {
            this.getModel().setValue("parentorg", AdminOrgBatchChgHelper.getHisId(orgMasterInfo.getLong("parentorg.id")));
        }
        // 生效日期
        this.getModel().setValue("bsed", new Date(orgBsedTime));
        // 组织名称
        OrgChgUtil.setValue(this.getModel(), orgMasterInfo, "", "name");
        // 组织名称初始值
        this.getModel().setValue("orgoriname", orgMasterInfo.get("name"));
        // 编号
        this.getModel().setValue("number", orgMasterInfo.get("number"));
        // 简称
        this.getModel().setValue("simplename", orgMasterInfo.getLocaleString("simplename"));
        // 上级行政组织原始值
        this.getModel().setValue("oriparentorg", orgMasterInfo.getLong("parentorg.id"));
        // 上级行政组织初始值
	    //上级行政组织的初始值为新组织上个版本的完整名称
        if (BillEntryHelperEnum.parentEntry.getEntityNumber().equals(formId)){
            DynamicObject parentOrg = orgMasterInfo.getDynamicObject("parentorg");
            if (parentOrg != null){
                this.getModel().setValue("oriparentorg_name", parentOrg.getString("name"));
            }
        }else {
            this.getModel().setValue("oriparentorg_name",  billOrgFullNameMap.get(orgMasterInfo.getLong("parentorg.id")));
        }
        // 上级行政组织
        this.getModel().setValue("parentorg_name", null);
        // 成立日期
        this.getModel().setValue("establishmentdate", orgMasterInfo.get("establishmentdate"));
        // 法人主体
        this.getModel().setValue("corporateorg", orgMasterInfo.get("corporateorg"));
        // 是否撤销
        this.getModel().setValue("tobedisableflag", orgMasterInfo.getBoolean("tobedisableflag"));
        // Unlike the binding code, the disable date here is copied from the master record instead
        // of the bill's effective date.
        if (orgMasterInfo.getBoolean("tobedisableflag")){
            this.getModel().setValue("tobedisabledate", orgMasterInfo.get("tobedisabledate"));
        }else {
            this.getModel().setValue("tobedisabledate", null);
        }
        // 行政层级
        this.getModel().setValue("adminorglayer", orgMasterInfo.get("adminorglayer"));
        // 行政职能
        this.getModel().setValue("adminorgfunction", orgMasterInfo.get("adminorgfunction"));
        // 所属区域
        this.getModel().setValue("companyarea", orgMasterInfo.get("companyarea"));
        // 城市
        this.getModel().setValue("city", orgMasterInfo.get("city"));
        // 场地
        this.getModel().setValue("workplace", orgMasterInfo.get("workplace"));
        // 具体地址
        this.getModel().setValue("detailaddress", orgMasterInfo.get("detailaddress"));
        // 序号
        this.getModel().setValue("index", getOrgIndex(orgMasterInfo.getInt("index"), orgMasterInfo));
        // 备注
        this.getModel().setValue("description", orgMasterInfo.get("description"));
        // 职能定位
        this.getModel().setValue("positioning", orgMasterInfo.get("positioning"));
        // 岗位职责
        this.getModel().setValue("mainduty", orgMasterInfo.get("mainduty"));
        // 产业
        this.getModel().setValue("industrytype", orgMasterInfo.get("industrytype"));
        // 相关组织
        Object orgParam = this.getView().getFormShowParameter().getCustomParam("org");
        // Writes the related org from the parameters inside init, so its change handler does not
        // run, then redraws the panel.
        if (orgParam != null){
            this.getModel().beginInit();
            this.getModel().setValue("org", orgParam);
            this.getModel().endInit();
            this.getView().updateView("flexpanelap");
        }

        //处理扩展属性
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        // 由于新组织含主体结构扩展生成的实体属性，所以获取的实体type也包含所有主体
        Map<String, EntityType> entities = dataEntityType.getAllEntities();
        // 但是由于字段属性并非是聚合关系，因此properties中只包含了主实体的属性。
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        Map<String, IDataEntityProperty> allFields = ((MainEntityType) orgMasterInfo.getDataEntityType()).getAllFields();
        for (IDataEntityProperty property : properties) {
            // 扩展属性处理
            if (PatternUtil.isExProperty(property.getName())
                    // allField中需要包含扩展属性,否则无需赋值
                    && allFields.containsKey(property.getName())) {
                this.getModel().setValue(property.getName(), orgMasterInfo.get(property.getName()));
            }
        }
        // 主数据字段处理完毕-----------------------------------------------------
        // 开始处理分录扩展字段，并将业务变更过的分录行标记为推送变更
        Map<String, EntityType> allEntities = ((MainEntityType) orgMasterInfo.getDataEntityType()).getAllEntities();
        this.getModel().beginInit();
        // Walks the entries of the master type that also exist in this form, leaving out both main
        // entities. For each extension field present in the stored entry, it copies the stored
        // entry's values into form rows by the same row index.
        for (Map.Entry<String, EntityType> entry :allEntities.entrySet()) {
            String entryKey = entry.getKey();
            if (!orgMasterInfo.getDataEntityType().getName().equals(entryKey) && !dataEntityType.getName().equals(entryKey) && entities.containsKey(entryKey)) {
                DynamicObjectCollection dbEntry = orgMasterInfo.getDynamicObjectCollection(entryKey);
                DynamicObjectType entryDynamicObjectType = dbEntry.getDynamicObjectType();
                EntityType entityType = entities.get(entryKey);
                Map<String, IDataEntityProperty> entryFields = entityType.getFields();
                for (Map.Entry<String, IDataEntityProperty> propertyEntry :entryFields.entrySet()) {
                    String entryFieldKey = propertyEntry.getKey();
                    if (PatternUtil.isExProperty(entryFieldKey) && entryDynamicObjectType.getProperty(entryFieldKey) != null ) {
                        for (int index = 0; index < dbEntry.size(); index++) {
                            DynamicObject dbEntryDy = dbEntry.get(index);
                            this.getModel().setValue(entryFieldKey, dbEntryDy.get(entryFieldKey),index);
                        }
                    }
                }
                // 扩展字段处理完毕，开始修改单据状态为true
                DynamicObjectCollection entryColl = this.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
                for (DynamicObject entryDy : entryColl) {
                    if(entryDy.getDataEntityState().isBizChanged()){
                        entryDy.getDataEntityState().setPushChanged(true);
                    }
                }
            }
        }
        this.getModel().endInit();
        // 清空结构项目分录
        this.getModel().deleteEntryData("struct_project_entry");
        // 主数据结构
        AdminOrgBatchChgHelper.setStructProjectEntry(getView(),orgChange,true);
    }

    /**
     * Writes one deserialized value into the form. Unknown fields and nulls are ignored. A single
     * base-data value is a map whose "id" is written, a multi-select value is a list of maps
     * turned into a collection, and anything else is written as it is.
     */
    private void setValue(String key, Object value) {
        if (this.getModel().getProperty(key) == null) {
            return;
        }
        Class<?> propertyType = this.getModel().getDataEntityType().getProperty(key).getPropertyType();
        DynamicProperty dynamicProperty = this.getModel().getDataEntityType().getProperty(key);
        // 避免空值问题添加的一层判断
        if (value == null) {
            return;
        }
        if (propertyType.equals(DynamicObject.class) && dynamicProperty instanceof BasedataProp) {
            // 避免基础资料空值传入问题
            Object id = ((Map) value).get("id");
            // The id is written only when the map holds a non-zero one, so a base-data map without
            // an id leaves the field unchanged.
            if(id != null && !HRStringUtils.equals(id.toString(), "0")){
                this.getModel().setValue(key, id);
            }
        // 多选基础资料
        } else if (propertyType.equals(DynamicObject.class) && dynamicProperty instanceof MulBasedataProp && value instanceof List) {
            MulBasedataProp property = (MulBasedataProp) this.getModel().getDataEntityType().getProperty(key);
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(property.getBaseEntityId());
            LOG.info("set MulBasedataProp value [{}]",value);
            ((List) value).forEach(map -> {
                DynamicObject dy = new DynamicObject(property.getDynamicCollectionItemPropertyType());
                // Each item gives its id either directly as "fbasedataid_id" or nested as
                // "fbasedataid" -> "id". For example, [{fbasedataid_id:5},{fbasedataid:{id:7}},{}]
                // produces rows for 5 and 7 and drops the empty item. Each row holds an empty
                // base-data object carrying only that id.
                if((Long)((Map) map).get("fbasedataid_id")!=null){
                    dy.set("fbasedataid_id", (Long)((Map) map).get("fbasedataid_id"));
                    DynamicObject emptyDynamicObject = serviceHelper.generateEmptyDynamicObject();
                    emptyDynamicObject.set("id", (Long)((Map) map).get("fbasedataid_id"));
                    dy.set("fbasedataid", emptyDynamicObject);
                    dynamicObjectCollection.add(dy);
                }else {
                    Object fbasedataid = ((Map) map).get("fbasedataid");
                    if(fbasedataid instanceof Map && ((Map) fbasedataid).get("id") instanceof Long){
                        Long id = (Long) ((Map) fbasedataid).get("id");
                        dy.set("fbasedataid_id", id);
                        DynamicObject emptyDynamicObject = serviceHelper.generateEmptyDynamicObject();
                        emptyDynamicObject.set("id", id);
                        dy.set("fbasedataid", emptyDynamicObject);
                        dynamicObjectCollection.add(dy);
                    }
                }
            });
            // A list that yields no usable ids clears the field instead of writing an empty
            // collection.
            this.getModel().setValue(key, dynamicObjectCollection.size() == 0 ? null : dynamicObjectCollection);
        } else {
            this.getModel().setValue(key, value);
        }
    }

    /**
     * 获取排序下标
     */
    private int getOrgIndex(Integer index, DynamicObject orgMasterInfo) {
        // A stored index from 1 to 99999 is kept. Otherwise the index becomes one more than the
        // highest index among current-version siblings under the same parent. For example,
        // siblings 3, 7 and 5 move it 1 to 4 to 8, with 5 skipped, giving 8. With no siblings, or
        // only siblings at 0 or below, it stays 1. Once it reaches 100000, no sibling raises it
        // further.
        if (index == null || index < 1 || index > 99999) {
            final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
            QFilter qFilter = new QFilter("parentorg", "=", orgMasterInfo.getLong("parentorg.id")).and("id", "!=", orgMasterInfo.getLong("id")).and("iscurrentversion", "=", true);
            DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection("id,parentorg.id,index", qFilter.toArray());
            index = 1;
            if (!CollectionUtils.isEmpty(dynamicObjects)) {
                for (DynamicObject dy : dynamicObjects) {
                    if (dy.getInt("index") >= index && index < 100000) {
                        index = dy.getInt("index") + 1;
                    }
                }
            }
        }
        return index;
    }

    /**
     * 合作关系赋值处理
     * @param orgCoopInfoArr 合作关系rel实体集合
     */
    private void setCoopInfo(DynamicObject[] orgCoopInfoArr) {
        // 当合作伙伴有值时处理
        if (orgCoopInfoArr.length > 0) {
            // Builds one new row per relation with its type id, team id and relation id, using
            // null where a reference is missing, and skips the type excluded below. The rows are
            // created in one batch inside init and then the entry is redrawn.
            TableValueSetter vs = new TableValueSetter(new String[0]);
            vs.addField("coopreltype", new Object[0]);
            vs.addField("cooporgteam", new Object[0]);
            vs.addField("cooprelid", new Object[0]);
            for (DynamicObject coop :orgCoopInfoArr) {
                // 去除归母关系
                if (coop.getLong("coopreltype.id") != TeamCoopRelConstants.AFFILIATION_ID) {
                    vs.addRow(new Object[]{
                            coop.getDynamicObject("coopreltype") != null? coop.getLong("coopreltype.id") :null,
                            coop.getDynamicObject("cooporgteam") != null? coop.getLong("cooporgteam.id") :null,
                            coop.get("id")
                    });
                }
            }
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.beginInit();
            model.batchCreateNewEntryRow("cooprelentryentity", vs);
            model.endInit();
            this.getView().updateView("cooprelentryentity");
        }
        // Runs even when there are no relations, so the form stays unmodified after a reload.
        this.getModel().setDataChanged(false);
    }

    /**
     * Only a successful "save" sends the saved entity back to the parent and closes the popup. A
     * failed save or any other operation leaves it open.
     */
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        if (result != null && HRStringUtils.equals(key, "save") && result.isSuccess()) {
            this.getView().returnDataToParent(this.getModel().getDataEntity());
            this.getView().close();
        }
    }
}
