/*
 * Drives a page that lists an administrative organization's history versions in a custom control
 * and shows the selected version in an embedded detail form, where a user may revise it.
 * afterBindData checks the query permission and calls setDataToPage, which loads the versions,
 * opens the embedded form in the "revise_info" container and caches the shown version id under
 * "orgId". Clicks in the custom control arrive through customEvent. Toolbar operations pass
 * permission and data-rule checks in beforeDoOperation and are carried out in afterDoOperation
 * against the embedded view that getInfoView finds. When the embedded form holds unsaved changes,
 * closeConfirm defers the action to confirmCallBack, keyed by the callback id. The page cache keys
 * "orgId", "selectOrg", "initRevise" and "currentVersionId" carry state between these steps;
 * "currentVersionId" is the version the page took up, started revising or saved last, which revise
 * and save refuse to work on once it is no longer valid.
 */
package kd.hr.homs.formplugin.web.adminorg;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgFastChgHelper;
import kd.hr.homs.business.domain.orgrevise.service.impl.AdminOrgReviseService;
import kd.hr.homs.business.infrastructure.client.org.HOMSAdminOrgRepository;
import kd.hr.homs.common.model.OrgReviseRequest;
import kd.hr.homs.common.model.ReviseOrgInfoDto;

/**
 * @Description 修改记录界面
 *
 */
public final class AdminorgRevisePlugin extends AbstractFormPlugin implements ClickListener {

    /**
     * These keys serve both as operation keys compared in beforeDoOperation and afterDoOperation
     * and as toolbar control keys passed to setVisible; REFRESH_OP is also invoked on the embedded
     * form, which saves through its own "save" operation.
     */
    private static final String SAVE_OP = "orgrevise_save";
    private static final String CANCEL_OP = "cancel";
    private static final String REVISE_OP = "revise";
    private static final String REVISE_RECORD_OP = "reviserecord";
    private static final String REFRESH_OP = "refresh";
    /**
     * Key of the custom control that lists the versions: customEvent ignores events from any other
     * control, and changeSelect and customControlData push data to it.
     */
    private static final String CUSTOM_CONTROL_AP = "customcontrolap";
    /**
     * Custom parameter given by the opening page, parsed as a Long wherever the business object id
     * is needed.
     */
    private static final String ORG_BO_ID = "orgBoId";
    /**
     * Page cache key holding the version id currently shown in the embedded form.
     */
    private static final String ORG_ID = "orgId";
    /**
     * Page cache key holding the version this page works on, checked in beforeDoOperation.
     */
    private static final String CURRENT_VERSION_ID = "currentVersionId";
    private static final String BSED = "bsed";
    /**
     * Used both as a page cache key holding the version clicked while a confirm box is open and as
     * that confirm box's callback id.
     */
    private static final String SELECT_ORG = "selectOrg";
    private static final String CLOSE = "close";
    private static final String EXT_PARAMS = "extParams";

    /**
     * Without the query permission, the version list and left panel are hidden and setDataToPage
     * is never called, so no embedded form exists; afterDoOperation then only handles close.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 修改记录查询权限校验
        long userId = RequestContext.get().getCurrUserId();
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        boolean hasSelectPermission = PermissionServiceHelper.checkPermission(userId, appId, "homs_adminorgdetailrevise", "47150e89000000ac");
        if (!hasSelectPermission) {
            this.getView().showErrorNotification(ResManager.loadKDString("无“历史记录查看”的“查询”权限，请联系管理员。", "AdminorgRevisePlugin_3", "odc-homs-formplugin", new Object[0]));
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap2", "left_flex"});
            return;
        }
        setDataToPage("init");
    }

    /**
     * Called with "init" from afterBindData and with "update" from the refresh operation.
     */
    private void setDataToPage(String eventName) {
        // 默认选中最新版本
        String orgBoIdStr = (String) this.getView().getFormShowParameter().getCustomParam(ORG_BO_ID);
        // Save and cancel are hidden because the page always starts in view status.
        getView().setVisible(Boolean.FALSE, new String[]{CANCEL_OP, SAVE_OP});
        Long orgBoId = null;
        if (HRStringUtils.isNotEmpty(orgBoIdStr)) {
            orgBoId = Long.valueOf(orgBoIdStr);
        }
        // 自定义控件组件赋值
        AdminOrgReviseService adminOrgReviseService = new AdminOrgReviseService();
        DynamicObject[] orgInfoDys = adminOrgReviseService.getHisVersions(orgBoId);
        // 第一个为最新单据，根据子界面改单需求，初始化默认选择最新单据
        Long orgId = orgInfoDys[0].getLong("id");
        // A nonzero "versionId" parameter overrides the default; for versions [105, 101], null or
        // 0 selects 105, while 101 selects 101.
        Long versionId = (Long) this.getView().getFormShowParameter().getCustomParam("versionId");
        if( versionId != null && versionId != 0){
            orgId = versionId;
        }
        // 历史记录，修订本次修订单据不可进行修订
        setReviseButtonStatus(Long.valueOf(orgBoIdStr), orgId, false);
        // 子界面展示
        if (HRStringUtils.equals(eventName, "update") && HRStringUtils.equals(getView().getPageCache().get("initRevise"), "1")) {
            IFormView infoView = this.getInfoView();
            selectOrgToRevisePage(infoView, orgId);
        } else {
            openAdminorgDetailRevise(orgId, orgBoId, OperationStatus.VIEW);
        }
        // 判断是否能选中
        adminOrgReviseService.customControlData(orgInfoDys, String.valueOf(orgId), this.getView(), eventName, eventName);
        // afterDoOperation and confirmCallBack read this cached id as the version currently shown.
        this.getView().getPageCache().put(ORG_ID, String.valueOf(orgId));
        this.getView().getPageCache().put(CURRENT_VERSION_ID, String.valueOf(orgId));
    }

    /**
     * The page id must match the one set in openAdminorgDetailRevise; afterDoOperation treats a
     * null view, or one without a show parameter, as no embedded form.
     */
    private IFormView getInfoView() {
        String pageId = "homs_adminorgdetailrevise_" + this.getView().getPageId();
        return this.getView().getView(pageId);
    }

    /**
     * Event arguments are JSON parsed into OrgReviseRequest; an event with an empty orgId is
     * ignored, and nothing happens until "initRevise" is "1".
     */
    @Override
    public void customEvent(CustomEventArgs evt) {
        String key = evt.getKey();
        if (!HRStringUtils.equals(key, CUSTOM_CONTROL_AP)) {
            return;
        }
        OrgReviseRequest orgReviseRequest = JSONObject.parseObject(evt.getEventArgs(), OrgReviseRequest.class);
        ReviseOrgInfoDto reviseOrgInfoDto = orgReviseRequest.getEventArgs();
        if (HRStringUtils.isEmpty(reviseOrgInfoDto.getOrgId())) {
            return;
        }
        Long orgId = Long.valueOf(reviseOrgInfoDto.getOrgId());
        if (HRStringUtils.equals(this.getView().getPageCache().get("initRevise"), "1")){
            IFormView infoView = getInfoView();

            // 查询权限校验
            long userId = RequestContext.get().getCurrUserId();
            String appId = this.getView().getFormShowParameter().getCheckRightAppId();
            boolean hasSelectPermission = PermissionServiceHelper.checkPermission(userId, appId, "homs_adminorgdetailrevise", "47150e89000000ac");
            if (!hasSelectPermission) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“历史记录查看”的“查询”权限，请联系管理员。", "AdminorgRevisePlugin_3", "odc-homs-formplugin", new Object[0]));
                this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap2", "left_flex"});
                return;
            }

            // The clicked id is cached before asking, because confirmCallBack reads it back if the
            // user chooses to discard the changes.
            getView().getPageCache().put(SELECT_ORG, String.valueOf(orgId));
            // Without unsaved changes, the switch happens at once; otherwise confirmCallBack
            // finishes or reverts it.
            if(closeConfirm(infoView,SELECT_ORG)){
                selectOrgToRevisePage(infoView, orgId);
                this.getView().getPageCache().put(ORG_ID, String.valueOf(orgId));
            }
        }
    }

    /**
     * Pushes a response-shaped map (code "200", eventName "select", current millis) to the custom
     * control; true confirms the new selection, false makes the control restore its previous one.
     */
    private void changeSelect(Boolean changeselect) {
        // 通知自定义控件切换选中状态
        CustomControl customcontrol = (CustomControl) this.getView().getControl(CUSTOM_CONTROL_AP);
        Map<String, Object> resultMap = Maps.newHashMap();
        Map<String, Object> dataMap = Maps.newHashMap();
        dataMap.put("changeselect", changeselect);
        resultMap.put("data", dataMap);
        resultMap.put("code", "200");
        resultMap.put("errorMessage","");
        resultMap.put("eventName", "select");
        resultMap.put("eventStatus", "update");
        resultMap.put("time", System.currentTimeMillis());
        customcontrol.setData(resultMap);
    }

    /**
     * Revise and save need the revise permission item, reviserecord needs the revise-log
     * permission item, and all other operations pass unchecked; each check is followed by a
     * data-rule match on this one business object.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        long userId = RequestContext.get().getCurrUserId();
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // The business object id is parsed on every operation, including operations that need no
        // check.
        Long orgBoId = Long.valueOf((String)this.getView().getFormShowParameter().getCustomParam(ORG_BO_ID));
        // 数据规则校验
        QFilter authQf = new QFilter("id", "in", new Long[]{orgBoId});
        if (!HRStringUtils.equals(operateKey, REVISE_OP) && !HRStringUtils.equals(operateKey, SAVE_OP)) {
            if (HRStringUtils.equals(operateKey, REVISE_RECORD_OP)) {
                boolean hasSelectPermission = PermissionServiceHelper.checkPermission(userId, appId, "homs_adminorgdetailrevise", "37LU1RS4KXOK");
                if (!hasSelectPermission) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“历史记录查看”的“查看修订日志”权限，请联系管理员。", "AdminorgRevisePlugin_6", "odc-homs-formplugin", new Object[0]));
                    args.setCancel(Boolean.TRUE);
                } else{
                    Map<Object, Boolean> authMap = (Map) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule", new Object[]{userId, appId, "homs_adminorgdetailrevise", "37LU1RS4KXOK", new QFilter[]{authQf}, new HashMap()});
                    // Cancels only when the result has an entry for this object and that entry is
                    // false; a result without the key lets the operation through.
                    if (authMap.containsKey(orgBoId) && !authMap.get(orgBoId)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("无“历史记录查看”的“查看修订日志”数据规则权限，请联系管理员。", "AdminorgRevisePlugin_7", "odc-homs-formplugin", new Object[0]));
                        args.setCancel(Boolean.TRUE);
                    }
                }
            }
        } else{
            boolean hasRevisePermission = PermissionServiceHelper.checkPermission(userId, appId, "homs_adminorgdetailrevise", "37LU0YWHT9+2");
            if (!hasRevisePermission) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“历史记录查看”的“组织修订”权限，请联系管理员。", "AdminorgRevisePlugin_2", "odc-homs-formplugin", new Object[0]));
                args.setCancel(Boolean.TRUE);
            } else{
                Map<Object, Boolean> authMap = (Map) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule", new Object[]{userId, appId, "homs_adminorgdetailrevise", "37LU0YWHT9+2", new QFilter[]{authQf}, new HashMap()});
                if (authMap.containsKey(orgBoId) && !authMap.get(orgBoId)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“历史记录查看”的“组织修订”数据规则权限，请联系管理员。", "AdminorgRevisePlugin_4", "odc-homs-formplugin", new Object[0]));
                    args.setCancel(Boolean.TRUE);
                }
            }

            // 检查单据是否有改变
            String currentVersionId = this.getView().getPageCache().get(CURRENT_VERSION_ID);
            if(!HRStringUtils.isEmpty(currentVersionId)){
                DynamicObject hisAdminFromDb= AdminOrgFastChgHelper.getOrgDyById(Long.valueOf(currentVersionId));
                if (hisAdminFromDb != null) {
                    String dataStatus = hisAdminFromDb.getString("datastatus");
                    // 1-有效
                    if (!"1".equals(dataStatus)) {
                        this.getView().showTipNotification(ResManager.loadKDString("“%s”已被更改，您需要重新刷新，基于该组织的最新信息进行操作。", "AdminorgRevisePlugin_8", "odc-homs-formplugin", new Object[]{hisAdminFromDb.getString("name")}));
                        args.setCancel(Boolean.TRUE);
                    }
                }
            }

        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String operateKey = eventArgs.getOperateKey();
        IFormView infoView = this.getInfoView();

        // With no embedded form, for example after a denied query permission, only close is
        // handled, and it closes without a confirm.
        if (infoView == null || infoView.getFormShowParameter() == null) {
            if(HRStringUtils.equals(operateKey, CLOSE)){
                this.getView().close();
            }
            return;
        }
        BaseShowParameter baseShowParameter = (BaseShowParameter) infoView.getFormShowParameter();
        String orgIdStr = this.getView().getPageCache().get(ORG_ID);
        // orgId falls back to 0 when the cache is empty, and orgBoId falls back to 0 when the
        // parameter is missing.
        Long orgId = HRStringUtils.isNotEmpty(orgIdStr) ? Long.parseLong(orgIdStr) : 0L;

        Object orgBoIdStr = this.getView().getFormShowParameter().getCustomParam(ORG_BO_ID);
        Long orgBoId = orgBoIdStr != null ? Long.parseLong(String.valueOf(orgBoIdStr)) : 0;

        switch (operateKey){
            case REFRESH_OP:
                // 已初始化时重新加载版本数据
                if (HRStringUtils.equals(this.getView().getPageCache().get("initRevise"), "1")){
                    setDataToPage("update");
                }
                break;
            case CLOSE:
                // Closing waits for the user's answer when the embedded form has unsaved changes.
                if (closeConfirm(infoView, CLOSE)){
                    this.getView().close();
                }
                break;
            case REVISE_RECORD_OP:
                // Opens the revise log filtered on the adminorgbo field to this single business
                // object.
                AdminOrgFastChgHelper.showLogPage("homs_reviseorglog", this.getView(), Collections.singletonList(orgBoId), "adminorgbo", "adminorgbo.org");
                break;
            case CANCEL_OP:
                // 取消编辑态
                if (closeConfirm(infoView, CANCEL_OP)){
                    setRevisePageView(infoView, baseShowParameter, orgId);
                }
                break;
            case SAVE_OP:
                // 保存
                OperateOption option = OperateOption.create();
                OperationResult operationResult = infoView.invokeOperation("save", option);
                if(operationResult.isSuccess()){
                    this.getView().setVisible(Boolean.FALSE, new String[]{SAVE_OP, CANCEL_OP});
                    this.getView().setVisible(Boolean.TRUE, new String[]{REVISE_OP, REVISE_RECORD_OP});
                    infoView.setStatus(OperationStatus.VIEW);
                    // 关闭弹框 界面 可选中确认弹框
                    infoView.getModel().setDataChanged(Boolean.FALSE);
                    String newOrgIdStr = option.getVariableValue("newOrgIdStr");
                    orgId = Long.valueOf(newOrgIdStr);
                    this.getView().getPageCache().put(ORG_ID, String.valueOf(orgId));
                    this.getView().getPageCache().put(CURRENT_VERSION_ID, String.valueOf(orgId));
                    // 判断是否能选中
                    AdminOrgReviseService adminOrgReviseService = new AdminOrgReviseService();
                    DynamicObject[] orgInfoDys = adminOrgReviseService.getHisVersions(orgBoId);
                    // The version list is reloaded so the custom control shows the new version and
                    // marks it as selected.
                    adminOrgReviseService.customControlData(orgInfoDys, String.valueOf(orgId), this.getView(), "update", "update");
                    // 刷新
                    ((BaseShowParameter)infoView.getFormShowParameter()).setPkId(orgId);
                    infoView.getModel().setValue("id", orgId);
                    infoView.invokeOperation(REFRESH_OP);
                    IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
                    parentView.getControl("_submaintab_");
                }
                // This runs whether or not the save succeeded, so the client always gets the
                // embedded view's pending actions.
                this.getView().sendFormAction(infoView);
                break;
            case REVISE_OP:
                // 开始修订
                if (AdminOrgFastChgHelper.checkReviseBefore(this.getView(), orgBoId, orgId)) {
                    this.getView().getPageCache().put(CURRENT_VERSION_ID, String.valueOf(orgId));
                    this.getView().setVisible(Boolean.TRUE, new String[]{SAVE_OP, CANCEL_OP});
                    this.getView().setVisible(Boolean.FALSE, new String[]{REVISE_OP, REVISE_RECORD_OP});
                    infoView.setStatus(OperationStatus.EDIT);
                    baseShowParameter.setPkId(orgId);
                    infoView.getModel().setValue("id", orgId);
                    // The "firstbsed" parameter is set to "1" for the embedded form before it
                    // reloads in edit status.
                    baseShowParameter.setCustomParam("firstbsed", "1");
                    infoView.invokeOperation(REFRESH_OP);
                    this.getView().sendFormAction(infoView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Yes is the "直接退出" button and discards changes, finishing the deferred cancel, select or
     * close; the other button keeps editing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String actionId = event.getCallBackId();
        IFormView infoView = this.getInfoView();
        BaseShowParameter baseShowParameter = (BaseShowParameter) infoView.getFormShowParameter();
        String orgIdStr = this.getView().getPageCache().get(ORG_ID);
        // The cached id is still the version shown before a pending switch, because a switch
        // updates the cache only after it completes.
        Long orgId = Long.valueOf(orgIdStr);

        if (event.getResult() == MessageBoxResult.Yes) {
            if (actionId.equals(CANCEL_OP)) {
                // 取消编辑态
                setRevisePageView(infoView, baseShowParameter, orgId);
            } else if(actionId.equals(SELECT_ORG)){
                Long newOrgId = Long.valueOf(getView().getPageCache().get(SELECT_ORG));
                selectOrgToRevisePage(infoView, newOrgId);
            } else if(actionId.equals(CLOSE)) {
                this.getView().close();
            }
        } else {
            // 恢复选中状态
            if(actionId.equals(SELECT_ORG)) {
                // Tells the control to restore its highlight and writes the still-shown version
                // back into the cache.
                changeSelect(false);
                this.getView().getPageCache().put(ORG_ID, String.valueOf(orgId));
            }
        }
    }

    /**
     * Restores the view-mode toolbar and reloads the same version in view status through the
     * refresh operation.
     */
    private void setRevisePageView(IFormView infoView, BaseShowParameter baseShowParameter, Long orgId) {
        this.getView().setVisible(Boolean.FALSE, new String[]{SAVE_OP, CANCEL_OP});
        this.getView().setVisible(Boolean.TRUE, new String[]{REVISE_OP, REVISE_RECORD_OP});
        baseShowParameter.setPkId(orgId);
        infoView.getModel().setValue("id", orgId);
        infoView.setStatus(OperationStatus.VIEW);
        infoView.invokeOperation(REFRESH_OP);
        this.getView().sendFormAction(infoView);
    }

    /**
     * Switches the embedded form to another version in view status; button status here takes the
     * history-version path.
     */
    private void selectOrgToRevisePage(IFormView infoView, Long orgId) {
        changeSelect(true);
        BaseShowParameter baseShowParameter = (BaseShowParameter) infoView.getFormShowParameter();
        this.getView().setVisible(Boolean.FALSE, new String[]{SAVE_OP, CANCEL_OP});
        // 历史记录，修订本次修订单据不可进行修订
        String orgBoIdStr = (String) this.getView().getFormShowParameter().getCustomParam(ORG_BO_ID);
        long orgBoId = 0L;
        if (HRStringUtils.isNotEmpty(orgBoIdStr)) {
            orgBoId = Long.parseLong(orgBoIdStr);
        }
        setReviseButtonStatus(orgBoId, orgId, true);

        baseShowParameter.setPkId(orgId);
        // The embedded form gets "isCurrentVersion" as true or false, depending on whether this
        // version is the object's current one.
        if(isCurrentVersion(orgId, orgBoId)){
            baseShowParameter.setCustomParam("isCurrentVersion" , true);
        } else{
            baseShowParameter.setCustomParam("isCurrentVersion" , false);
        }
        infoView.getModel().setValue("id", orgId);
        infoView.setStatus(OperationStatus.VIEW);
        infoView.invokeOperation(REFRESH_OP);
        this.getView().sendFormAction(infoView);
        this.getView().getPageCache().put(ORG_ID, String.valueOf(orgId));
    }

    /**
     * Shows the homs_adminorgdetailrevise form inside the "revise_info" container under a page id
     * derived from this page, so getInfoView can find it later.
     */
    private void openAdminorgDetailRevise(Long orgId, Long orgBoId, OperationStatus status) {
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey("revise_info");
        formShowParameter.setFormId("homs_adminorgdetailrevise");// 单据标识
        formShowParameter.setPageId("homs_adminorgdetailrevise_" + this.getView().getPageId());// 动态设置pageid，不根据formid获取pageid
        formShowParameter.setPkId(orgId);
        formShowParameter.setCustomParam("fromPage", "page_custom_param");// 自定义参数，设置是否是页面查看
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        if(isCurrentVersion(orgId, orgBoId)){
            formShowParameter.setCustomParam("isCurrentVersion", true);
        } else{
            formShowParameter.setCustomParam("isCurrentVersion", false);
        }
        formShowParameter.setStatus(status); // 状态
        this.getView().showForm(formShowParameter);
    }

    /**
     * Reads the haos_adminorgdetail row whose id is orgBoId; for a row with sourcevid 105, orgId
     * 105 gives true and 101 gives false, and a missing row gives false.
     */
    private boolean isCurrentVersion(Long orgId,  Long orgBoId) {
        // 判断是否为最新版本
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject currentVersion = hrBaseServiceHelper.queryOne("id,sourcevid", orgBoId);
        return currentVersion != null && orgId.equals(currentVersion.getLong("sourcevid"));
    }

    /**
     * An enable value of "0" hides revise while keeping the revise log visible, both for the
     * business object in the current-version path and for the version itself in the history path.
     */
    private void setReviseButtonStatus(Long orgBoId, Long orgId, boolean hisVersion) {
        //历史记录，修订本次修订单据不可进行修订
        DynamicObject orgDy = HOMSAdminOrgRepository.getInstance().getOrgDyByBoId(orgBoId);
        // Current-version path: revise is hidden only when the object exists and its enable value
        // is "0".
        if (!hisVersion) {
            // 如果单据已封存，显示：查询
            if (orgDy == null || !HRStringUtils.equals(orgDy.getString("enable"), "0")) {
                this.getView().setVisible(Boolean.TRUE, new String[]{REVISE_OP, REVISE_RECORD_OP});
            }else{
                this.getView().setVisible(Boolean.FALSE, new String[]{REVISE_OP});
                this.getView().setVisible(Boolean.TRUE, new String[]{REVISE_RECORD_OP});
            }
        } else {
            // History path: visibility changes only when the object exists with enable "1"; in
            // every other case the buttons keep their previous visibility.
            if (orgDy == null || !HRStringUtils.equals(orgDy.getString("enable"), "1")) {
            } else{
                DynamicObject hisOrgDy = HOMSAdminOrgRepository.getInstance().getOrgDyById(orgId);
                if (hisOrgDy == null || !HRStringUtils.equals(hisOrgDy.getString("enable"), "0")) {
                    this.getView().setVisible(Boolean.TRUE, new String[]{REVISE_OP, REVISE_RECORD_OP});
                } else{
                    this.getView().setVisible(Boolean.FALSE, new String[]{REVISE_OP});
                    this.getView().setVisible(Boolean.TRUE, new String[]{REVISE_RECORD_OP});
                }
            }
        }
    }

    /**
     * Returns true when the embedded form has no unsaved changes; otherwise it shows a confirm box
     * listing the changes, using the action key as the callback id, and returns false so the
     * caller skips the action and leaves it to confirmCallBack.
     */
    private boolean closeConfirm(IFormView infoView, String callBackId) {
        if(infoView.getModel().getDataChanged()){
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(callBackId, this);
            Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(16);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc", new Object[0]));
            getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若直接退出，将丢失这些更改。", "AdminorgRevisePlugin_0", "odc-homs-formplugin", new Object[0]), infoView.getModel().getChangeDesc(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener, btnNameMaps);
            return false;
        }
        return true;
    }

}
