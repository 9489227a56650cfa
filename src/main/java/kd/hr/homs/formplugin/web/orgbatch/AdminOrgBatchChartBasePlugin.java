/*
 * Base plugin for the dialogs opened from the batch adjustment bill's organization chart, reading
 * bill data from the parent view. initData fills change scene, reason, description, change type
 * and the bill's org, then clears the dirty flag; a change-scene edit resets the reason, and F7
 * filters narrow both lookups. commonCustomEvent and openChartEditInfo route chart actions to the
 * add, info or parent entry forms with close callbacks, and buildClosedBackNode turns a closed
 * dialog's result into a tree node. undoAdjustment widens the selection to adjusted descendants
 * and asks for confirmation, while beforeClosed and confirmCallBack share a page-cache flag so an
 * unsaved-changes prompt is shown only once per close.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.haos.common.util.tree.Node;
import kd.hr.haos.common.util.tree.Tree;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChartBaseHelper;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.ChangeTypeEnum;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.ChgOrgInfoDto;
import kd.hr.homs.common.model.OrgCubeTreeNode;

public abstract class AdminOrgBatchChartBasePlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Serves both as the page-cache key and as the confirm callback id that links beforeClosed to
     * confirmCallBack.
     */
    private static final String CLOSE_CONFIRM = "close_confirm";

    protected void initData(Long changeTypeId) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // A missing scene or reason parameter leaves the id at 0; values go through toString, so
        // either a number or a numeric string parses, and anything else makes Long.valueOf throw
        // NumberFormatException.
        Long changeSceneId = 0L;
        Object changeSceneParam = formShowParameter.getCustomParam("changescene");
        if (changeSceneParam != null) {
            changeSceneId = Long.valueOf(changeSceneParam.toString());
        }
        Long changeReasonId = 0L;
        Object changeReasonParam = formShowParameter.getCustomParam("changereason");
        if (changeReasonParam != null) {
            changeReasonId = Long.valueOf(changeReasonParam.toString());
        }
        String changeDes = formShowParameter.getCustomParam("changedescription");
        getModel().beginInit();
        initData(changeTypeId, changeSceneId, changeReasonId, changeDes);
        getView().updateView("changescene");
        getView().updateView("changereason");
        getModel().endInit();
        // Clearing the flag after endInit keeps the prefilled values from counting as unsaved
        // edits, which beforeClosed would otherwise report on close.
        getModel().setDataChanged(false);
    }

    protected void initData(Long changeTypeId, Long changeSceneId, Long changeReasonId, String changeDes) {
        getModel().setValue("changescene", changeSceneId);
        getModel().setValue("changereason", changeReasonId);
        getModel().setValue("changedescription", changeDes);
        getModel().setValue("changetype", changeTypeId);
        // The parent bill must already hold an org; the same org id is both written to this form
        // and passed to the helper.
        Long orgId = getView().getParentView().getModel().getDataEntity().getDynamicObject("org").getLong("id");
        getModel().setValue("org", orgId);
        // 根据变更类型，获取变更场景，根据变更场景，获取所有变更原因
        AdminOrgBatchChartBaseHelper.initChangeSceneAndReason(getView(), changeTypeId, orgId);
    }

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin on both lookups so that beforeF7Select can add its filters.
        BasedataEdit changeScene = getView().getControl("changescene");
        changeScene.addBeforeF7SelectListener(this);
        BasedataEdit changeReason = getView().getControl("changereason");
        changeReason.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        if ("changescene".equals(fieldKey)) {
            // The reason is cleared on every scene change, including a change to empty, so a
            // reason chosen under the old scene never remains.
            getModel().setValue("changereason", null);
            // Only the first change row is read, so a single-field change is assumed.
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            // An empty scene disables the reason field and stops; any other value re-enables it
            // and passes the new scene and the form's org to the helper.
            if (newValue == null) {
                getView().setEnable(Boolean.FALSE, "changereason");
                return;
            } else {
                getView().setEnable(Boolean.TRUE, "changereason");
            }
            Long orgId = getModel().getDataEntity().getDynamicObject("org").getLong("id");
            AdminOrgBatchChartBaseHelper.initChangeReasonByChangeScene(getModel(), newValue, orgId);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        switch (fieldKey) {
            case "changescene":
                // Scene choices are limited to those whose orgchangetype matches the form's change
                // type, excluding the one id held in CHANGE_SCENE_ENABLE.
                QFilter filter = new QFilter("orgchangetype.id", "=", getModel().getDataEntity().getLong("changetype.id"))
                        .and("id", "!=",
                                OrgBatchChgBillConstants.CHANGE_SCENE_ENABLE);
                beforeF7SelectEvent.getCustomQFilters().add(filter);
                break;
            case "changereason":
                // Reason filtering goes to the shared helper with an empty string and FALSE as its
                // extra arguments.
                AdminOrgBatchChgHelper.setChangeReasonF7Filter(beforeF7SelectEvent, getModel(), "", Boolean.FALSE);
                break;
            default:
                break;
        }
    }

    /**
     * 组织图上新增组织、组织调整、编辑详情的操作
     *
     * @param eventName  事件名称
     * @param orgList    选择的组织节点
     * @param plugin     关闭回调的插件
     */
    protected void commonCustomEvent(final String eventName, final List<ChgOrgInfoDto> orgList, final AbstractFormPlugin plugin) {
        // Only the first selected node is used; an empty or null list gives org id 0.
        Long orgId = CollectionUtils.isEmpty(orgList) ? Long.valueOf(0L) : orgList.get(0).getOrgId();
        IFormView parentView = getView().getParentViewNoPlugin();
        String billPageId = (String) getView().getFormShowParameter().getCustomParam("billPageId");
        DynamicObject billDy = parentView.getModel().getDataEntity();
        long billId = billDy.getLong("id");
        switch (eventName) {
            // Opens the new-organization dialog as a modal, with the parent bill's id, org, page
            // id and effective date, and a close callback named after the given plugin.
            case "add_org":
                BillShowParameter parameter = new BillShowParameter();
                parameter.setFormId("homs_batchorgentityadd");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                // The parent's effdt becomes epoch milliseconds; when it is null the current time
                // is used instead, so the dialog always receives a start date.
                parameter.setCustomParam("org_bsed", parentView.getModel().getValue("effdt") == null ? HRDateTimeUtils.getNowDateTime().getTime() :
                        ((Date) parentView.getModel().getValue("effdt")).getTime());
                parameter.setCustomParam("mergeSplit", "1");
                parameter.setCustomParam("billid", billId);
                parameter.setCustomParam("billBsed", billDy.getDate("effdt"));
                parameter.setCustomParam("billPageId", billPageId);
                parameter.setCloseCallBack(new CloseCallBack(plugin.getPluginName(), "add_org"));
                parameter.setCustomParam("org", billDy.getLong("org.id"));
                // The row sequence for the new entry is taken from the parent model for the ADD
                // change type.
                int sequence = AdminOrgBatchChgHelper.getEntrySeq(parentView.getModel(),
                        OrgBatchChgBillConstants.CHANGE_TYPE_ADD);
                parameter.setCustomParam("sequence", sequence);
                getView().showForm(parameter);
                break;
            // Both events share one path and differ only in form id, callback id and the
            // change-type key, info or parent, used to look up an existing entry.
            case "merge_parent_chg":
            case "info_chg":
                BillShowParameter formShowParameter = new BillShowParameter();
                formShowParameter.setCustomParam("iscard", "isCardTrue");
                String changeType = null;
                if (HRStringUtils.equals(eventName, "info_chg")) {
                    formShowParameter.setFormId("homs_batchorgentityinfo");
                    formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "add_orgInfo"));
                    changeType = "info";
                } else {
                    formShowParameter.setFormId("homs_batchorgentityparent");
                    formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "entryentity_parent"));
                    changeType = "parent";
                }
                DynamicObject orgBillEntryDy = AdminOrgBatchChgHelper.getOrgBillEntryDy(orgId,
                        billId, changeType);
                // Finding an existing entry for this org, bill and type opens that entry by its pk
                // for editing; otherwise the id stays 0 and no pk is set, so the form opens
                // without one.
                long entryId = 0L;
                if (orgBillEntryDy != null) {
                    entryId = orgBillEntryDy.getLong("id");
                }
                if (entryId != 0L) {
                    formShowParameter.setPkId(entryId);
                }
                AdminOrgBatchChartBaseHelper.setFormShowParameter(orgId, entryId, "1", formShowParameter, parentView);
                getView().showForm(formShowParameter);
                break;
            case "edit_detail":
                openChartEditInfo(orgId);
                break;
            default:
                break;
        }
    }

    /**
     * Edit detail looks up the entry saved for this org on the bill: ADD entries reopen through
     * the helper's add page, parent and info entries reopen their own form by pk, and an org with
     * no entry gets a page from showPageWithEntry with the pk cleared.
     */
    private void openChartEditInfo(Long orgId) {
        Long billId = (Long) getView().getParentView().getModel().getValue("id");
        DynamicObject dynamicObject =
                AdminOrgBatchChartBaseHelper.getToBeSavedDataByOrgId(billId, orgId, "id,adminorg,changetype," +
                        "mergesplitstatus");
        IFormView parentView = getView().getParentView();
        BillShowParameter formShowParameter = new BillShowParameter();
        if (dynamicObject != null) {
            long changeTypeId = dynamicObject.getLong("changetype.id");
            if (changeTypeId == ChangeTypeEnum.ADD.getId()) {
                formShowParameter = AdminOrgBatchChartBaseHelper.openEditAddPageForChart(dynamicObject.getLong("id"), parentView,
                        getPluginName(), "1");
            } else {
                formShowParameter.setCustomParam("iscard", "isCardTrue");
                formShowParameter.setPkId(dynamicObject.getLong("id"));
                if (changeTypeId == ChangeTypeEnum.PARENT.getId()) {
                    formShowParameter.setFormId("homs_batchorgentityparent");
                    // Callbacks here target this plugin, whereas commonCustomEvent uses the plugin
                    // passed in by the caller.
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, "entryentity_parent"));
                } else if (changeTypeId == ChangeTypeEnum.INFO.getId()) {
                    formShowParameter.setFormId("homs_batchorgentityinfo");
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, "add_orgInfo"));
                }
                AdminOrgBatchChartBaseHelper.setFormShowParameter(orgId, dynamicObject.getLong("id"), "1", formShowParameter, parentView);
            }
            getView().showForm(formShowParameter);
        } else {
            formShowParameter = AdminOrgBatchChartBaseHelper.showPageWithEntry(orgId, parentView, getPluginName(), "1");
            formShowParameter.setPkId(null);
            getView().showForm(formShowParameter);
        }
    }

    /**
     * 组织调整弹窗关闭后回写组织信息
     *
     * @param orgEntry 组织信息
     * @param prefix   标志
     * @return OrgCubeTreeNode
     */
    protected OrgCubeTreeNode buildClosedBackNode(final DynamicObject orgEntry, final String prefix) {
        // The node's old name comes from the adminorg reference, while its display name comes from
        // the entry's own localized name field.
        long orgId = orgEntry.getDynamicObject("adminorg").getLong("id");
        String oldName = orgEntry.getDynamicObject("adminorg").getString("name");
        // The bill id is taken through OrgChgUtil.getView, and bill and org are handed to
        // deleteToDeleteEntity before the node is built.
        Long billId = OrgChgUtil.getView(getView()).getModel().getDataEntity().getLong("id");
        AdminOrgBatchChartBaseHelper.deleteToDeleteEntity(billId, orgId);
        // The name falls back in the order user language, zh_CN, en_US, then zh_TW. For example,
        // with an en_US user whose en_US value is empty and whose zh_CN value is "A", the result
        // is "A". A null name, or null in every language, yields "".
        String orgName = Optional.ofNullable(orgEntry.getLocaleString("name"))
                .map(name -> {
                    String orgNameTemp = name.get(RequestContext.get().getLang().name());
                    if (StringUtils.isEmpty(orgNameTemp)) {
                        orgNameTemp = name.get(Lang.zh_CN.name());
                        if (StringUtils.isEmpty(orgNameTemp)) {
                            orgNameTemp = name.get(Lang.en_US.name());
                            if (StringUtils.isEmpty(orgNameTemp)) {
                                orgNameTemp = name.get(Lang.zh_TW.name());
                            }
                        }
                    }
                    return orgNameTemp;
                }).orElse("");
        OrgCubeTreeNode node = new OrgCubeTreeNode(String.valueOf(orgId), orgName);
        // Permission is always "1"; prefix "info" gives the INFO change type number, and any other
        // prefix gives PARENT.
        node.setHasPermission("1");
        node.setChangeType("info".equals(prefix) ? ChangeTypeEnum.INFO.getNumber() : ChangeTypeEnum.PARENT.getNumber());
        node.setOldName(oldName);
        return node;
    }

    /**
     * 组织调整弹窗关闭后回写组织信息
     *
     * @param map 组织信息
     * @param prefix   标志
     * @return OrgCubeTreeNode
     */
    public OrgCubeTreeNode buildClosedBackNode(final Map<String, Object> map, final String prefix) {
        // Map keys are the prefix plus a suffix, so prefix "info" reads "info_adminorg" and
        // "info_name"; the name value must be a Map of language to text, or the cast fails.
        long orgId = ((DynamicObject)map.get(prefix + "_" + "adminorg")).getLong("id");
        String oldName = ((DynamicObject)map.get(prefix + "_" + "adminorg")).getString("name");
        // Unlike the entry-based overload, the bill id here is read directly from the parent
        // view's "id" value.
        Long billId = (Long) getView().getParentView().getModel().getValue("id");
        AdminOrgBatchChartBaseHelper.deleteToDeleteEntity(billId, orgId);
        String orgName = Optional.ofNullable(map
                        .get(prefix + "_" + "name"))
                .map(name -> {
                    String orgNameTemp = ((Map<String, String>)name).get(RequestContext.get().getLang().name());
                    if (StringUtils.isEmpty(orgNameTemp)) {
                        orgNameTemp = ((Map<String, String>)name).get(Lang.zh_CN.name());
                        if (StringUtils.isEmpty(orgNameTemp)) {
                            orgNameTemp = ((Map<String, String>)name).get(Lang.en_US.name());
                            if (StringUtils.isEmpty(orgNameTemp)) {
                                orgNameTemp = ((Map<String, String>)name).get(Lang.zh_TW.name());
                            }
                        }
                    }
                    return orgNameTemp;
                }).orElse("");
        OrgCubeTreeNode node = new OrgCubeTreeNode(String.valueOf(orgId), orgName);
        node.setHasPermission("1");
        node.setChangeType("info".equals(prefix) ? ChangeTypeEnum.INFO.getNumber() : ChangeTypeEnum.PARENT.getNumber());
        node.setOldName(oldName);
        return node;
    }

    protected void undoAdjustmentCallBack(Collection<Long> orgCol) {
        DynamicObject billDy = getView().getParentView().getModel().getDataEntity();
        Long billId = billDy.getLong("id");
        // For the same bill and org ids, deleteUnSaveEntity runs first and addToDeleteDataList
        // second.
        AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, orgCol);
        AdminOrgBatchChartBaseHelper.addToDeleteDataList(billId, orgCol);
    }

    protected void undoAdjustment(final Set<Long> selectOrgSet) {
        // The count is taken before descendants are added, so the prompt reports only what the
        // user picked; for example, 2 selected orgs with 3 adjusted descendants show "2" while the
        // callback receives 5 ids.
        int size = selectOrgSet.size();
        DynamicObject billDy = getView().getParentView().getModel().getDataEntity(true);
        // Builds org-to-parent pairs from the bill's in-memory entries, then overlays the stored
        // entries on top of them.
        Map<Long, Long> billOrgMap = getBillOrgMap(billDy);
        transformMap(billOrgMap, billDy.getLong("id"));
        // Every selected org must appear among the adjusted orgs; one miss shows a tip and aborts
        // before any prompt.
        for (long id : selectOrgSet) {
            if (!billOrgMap.containsKey(id)) {
                getView().showTipNotification(ResManager.loadKDString("请选中调整过的组织再操作。", "AdminOrgBatchChartBasePlugin_0", "odc-homs-formplugin"));
                return;
            }
        }
        // 构造树判断是否有下级
        Tree tree = new Tree(billOrgMap);
        boolean containsFlag = false;
        // Iterating a copy lets descendants be added to selectOrgSet inside the loop without a
        // ConcurrentModificationException on the set being iterated.
        Set<Long> orgSet = Sets.newHashSet(selectOrgSet);
        for (Long orgId : orgSet) {
            Node node = tree.findNode(orgId);
            if (node == null) {
                continue;
            }
            Set<Long> sub = getSubSet(node);
            // 下级组织补充进选中集合，有新增时标记包含下级
            if (!CollectionUtils.isEmpty(sub) && selectOrgSet.addAll(sub)) {
                containsFlag = true;
            }
        }
        // The widened id set travels as JSON in the confirm's custom parameter, so the
        // "undoMergeSplit" callback receives every affected org.
        String param = JSONObject.toJSONString(selectOrgSet);
        ConfirmCallBackListener confirmCallBackListener =
                new ConfirmCallBackListener("undoMergeSplit", this);
        if (containsFlag) {
            getView().showConfirm(
                    ResManager.loadKDString("你已选中%s个组织，将同时撤销选中组织及其下级组织的调整记录，撤销后将不可恢复，是否继续？", "AdminOrgBatchChartBasePlugin_2", "odc-homs-formplugin", size), null,
                    MessageBoxOptions.OKCancel, null, confirmCallBackListener, null, param);
        } else {
            getView().showConfirm(ResManager.loadKDString("你已选中%s个组织，将撤销本单中这些组织的调整记录，撤销后将不可恢复，是否继续？", "AdminOrgBatchChartBasePlugin_1",  "odc-homs-formplugin", size), null,
                    MessageBoxOptions.OKCancel, null, confirmCallBackListener, null, param);
        }
    }

    private void transformMap(final Map<Long, Long> billOrgMap, final Long billId) {
        // Stored entries with mergesplitstatus "1" remove their org from the map; those with "0"
        // add or overwrite the org's parent, and a later row for the same org wins.
        DynamicObjectCollection col = AdminOrgBatchChartBaseHelper.getEntryCol(billId, null,
                "adminorg.id,parentorg.id,mergesplitstatus", Arrays.asList("1", "0"));
        for (DynamicObject dy : col) {
            if ("1".equals(dy.getString("mergesplitstatus"))) {
                billOrgMap.remove(dy.getLong("adminorg.id"));
            } else {
                billOrgMap.put(dy.getLong("adminorg.id"), dy.getLong("parentorg.id"));
            }
        }
    }

    private Map<Long, Long> getBillOrgMap(final DynamicObject billDy) {
        // Each entry key yields a prefix from the text after its first underscore, for example
        // "entryentity_info" to "info", which gives field keys "info_adminorg.id" and
        // "info_parentorg.id".
        List<String> list = Arrays.asList("entryentity_add", "entryentity_info", "entryentity_parent", "entryentity_disable");
        Map<Long, Long> billOrgMap = new HashMap<>(16);
        for (String propertyName : list) {
            //只有新增的组织标志有变化
            boolean newFlag = "entryentity_add".equals(propertyName);
            String prefix = propertyName.substring(propertyName.indexOf("_") + 1);
            // Add entries read the id from "add_adminorg" directly, while the other three read it
            // through "adminorg.id".
            String idIdentify = prefix + "_" + (newFlag ? "adminorg" : "adminorg.id");
            String parentPropertyName = prefix + "_" + "parentorg.id";
            billDy.getDynamicObjectCollection(propertyName).forEach(dy -> {
                // An org found in several entry collections keeps the parent from the last one in
                // list order, with disable entries last.
                billOrgMap.put(dy.getLong(idIdentify), dy.getLong(parentPropertyName));
            });
        }
        return billOrgMap;
    }

    private Set<Long> getSubSet(final Node node) {
        Set<Long> set = Sets.newHashSetWithExpectedSize(16);
        // Breadth-first walk: every child found is recorded, and it is queued only the first time
        // it is seen, so shared or repeated nodes are never walked twice and a cycle cannot loop
        // forever.
        Queue<Node> queue = new ArrayDeque<>(node.getChildList());
        // 包含自己
        queue.offer(node);
        while (!queue.isEmpty()) {
            Node parentNode = queue.poll();
            List<Node> subNodeList = parentNode.getChildList();
            subNodeList.forEach(sub -> {
                if (set.add(sub.getId())) {
                    queue.offer(sub);
                }
            });
        }
        return set;
    }


    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // A "1" means the user already chose to exit, so the flag is reset and the close goes
        // ahead without a second prompt.
        if ("1".equals(getView().getPageCache().get(CLOSE_CONFIRM))) {
            getView().getPageCache().put(CLOSE_CONFIRM, null);
            return;
        }
        // Only a dirty model prompts; the close is cancelled, and the Cancel and Yes buttons are
        // relabelled "back to edit" and "exit directly".
        if (getModel().getDataChanged()) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CLOSE_CONFIRM, this);
            Map<Integer, String> btnNameMaps = new HashMap<>(16);
            // 返回编辑 直接退出
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc", new Object[0]));
            getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若直接退出，将丢失这些更改。", "AdminorgRevisePlugin_0", "odc-homs-formplugin", new Object[0]),
                    getModel().getChangeDesc(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener, btnNameMaps);
            e.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only Yes on the close prompt sets the flag and closes again, and beforeClosed then lets
        // that close through; any other answer leaves the form open.
        if (CLOSE_CONFIRM.equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {
            this.getView().getPageCache().put(CLOSE_CONFIRM, "1");
            getView().close();
        }
    }

}
