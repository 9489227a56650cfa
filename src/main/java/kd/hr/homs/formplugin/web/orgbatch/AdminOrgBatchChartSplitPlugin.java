/*
 * Drives the split sub-form of the administrative-organization batch adjustment bill. It loads the
 * org being split and its split targets from the parent bill, feeds them to the "customcontrolap"
 * custom chart control, and reacts to that control's events and to the F7 pickers and dialogs they
 * open. The sub-form model holds to_split_org and the multi-value split_target_org, while the
 * parent bill entity supplies entry collections used for exclusions and node decoration. Pending
 * rows are written and deleted through AdminOrgBatchChartBaseHelper, keyed by the bill id. On a
 * successful "confirm" operation, saveData replaces the earlier split rows inside one transaction,
 * returns a summary map to the parent view and closes the form.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChartBaseHelper;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.orgchart.repository.AdminOrgBatchChartHelper;
import kd.hr.homs.business.domain.orgchart.service.AdminOrgMagicHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.ChangeTypeEnum;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.ChgOrgInfoDto;
import kd.hr.homs.common.model.OrgChartCheckVO;
import kd.hr.homs.common.model.OrgChartChgRequest;
import kd.hr.homs.common.model.OrgCubeTreeNode;

/**
 * <p>行政组织批量调整-调整明细-拆分</p>
 */
public final class AdminOrgBatchChartSplitPlugin extends AdminOrgBatchChartBasePlugin {

	/**
	 * beforeBindData时调用
	 *
	 * @param e
	 */
	@Override
	public void beforeBindData(EventObject e) {

		super.afterBindData(e);
		// The parent view hosts the batch bill; its entity is what initNew and initEdit read
		// entries from and decorate nodes against.
		IFormView parentView = this.getView().getParentView();
		DynamicObject billDy = parentView.getModel().getDataEntity(true);
		// Both ids arrive as custom show parameters. A present split_origin_id means an existing
		// split entry of the bill is being edited; when it is absent, the form starts a new split,
		// optionally preset to splitOrgId.
		Long splitOrgId = this.getLongValue("splitOrgId");
		Long splitOriginId = this.getLongValue("split_origin_id");

		// The setValue calls made inside initNew or initEdit run between beginInit and endInit,
		// and setDataChanged(false) then clears the changed flag, so values loaded from the bill
		// are not counted as user edits.
		this.getModel().beginInit();
		if (splitOriginId == null) {
			this.initNew(splitOrgId, billDy);
		} else {
			this.initEdit(splitOriginId, billDy);
		}
		this.getModel().endInit();
		this.getModel().setDataChanged(false);
		// Copies two validator keys from the show parameters into the page cache.
		// beforeDoOperation reads them back into the confirm operation's options, and
		// showDisableList writes them onto the show parameter again before opening the disable
		// list.
		this.getView().getPageCache().put("OP_VALIDATOR_BILL_ORG_DISABLE_KEY",
				(String) this.getView().getFormShowParameter().getCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
		this.getView().getPageCache().put("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY", (String) this.getView()
				.getFormShowParameter().getCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
	}

	/**
	 * beforeDoOperation
	 *
	 * @param args
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {

		super.beforeDoOperation(args);
		// Only the "confirm" operation is validated (its messages cancel it) and gets extra option
		// variables; every value is passed as a string because OperateOption variables are set
		// that way here.
		FormOperate source = (FormOperate) args.getSource();
		String operateKey = source.getOperateKey();
		if (HRStringUtils.equals(operateKey, "confirm")) {
			List<String> errors = this.validate();
			if (!errors.isEmpty()) {
				errors.forEach(this.getView()::showTipNotification);
				args.setCancel(true);
				return;
			}
			long billId = getView().getParentView().getModel().getDataEntity().getLong("id");
			OperateOption option = source.getOption();
			option.setVariableValue("OP_BILL_ID_KEY", String.valueOf(billId));
			Object splitOriginId = getView().getFormShowParameter().getCustomParam("split_origin_id");
			// newSplit is true when split_origin_id was not passed or is blank. For example, a
			// missing param or "" gives "true", while 123 gives "false", and the operation
			// receives it as the string "newSplit".
			boolean newSplit = splitOriginId == null || HRStringUtils.isEmpty(splitOriginId.toString());
			option.setVariableValue("newSplit", String.valueOf(newSplit));
			option.setVariableValue("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY",
					getPageCache().get("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
			option.setVariableValue("OP_VALIDATOR_BILL_ORG_DISABLE_KEY",
					getPageCache().get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
		}
	}

	/**
	 * Reads a custom show parameter as a Long, returning null when it is absent. A Long is
	 * returned as is; anything else is parsed from toString. So an Integer 5 becomes 5L and "12"
	 * becomes 12L, while a non-numeric string throws NumberFormatException.
	 */
	private Long getLongValue(String name) {
		Object obj = this.getView().getFormShowParameter().getCustomParam(name);
		Long value = null;
		if (obj == null) {
			return value;
		}
		if (obj instanceof Long) {
			value = (Long) obj;
		} else {
			value = Long.valueOf(obj.toString());
		}
		return value;
	}

	/**
	 * 拆分体新增时处理数据
	 *
	 * @param splitOrgId
	 * @param billDy
	 */
	private void initNew(Long splitOrgId, DynamicObject billDy) {

		// A new split starts with the split change type and no scene, reason or description.
		this.initData(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT, null, null, null);
		// With no preset org, the control is initialised with a null toSplitOrg and an empty
		// target list.
		if (splitOrgId == null) {
			// 未指定拆分组织时，以空数据初始化控件
			this.setDataForCustomControl(this.buildData(null, new ArrayList<>()), "init",
					"split");
			return;
		}

		// The preset id is looked up in org detail. If it is not found, the method returns before
		// anything is pushed to the control.
		DynamicObjectCollection col = AdminOrgBatchChartBaseHelper.queryOrgDetail("id,name",
				new QFilter("id", "=", splitOrgId).toArray());
		if (CollectionUtils.isEmpty(col)) {
			return;
		}

		DynamicObject splitOrgDy = col.get(0);
		// 指定要拆分的那个组织
		this.getModel().setValue("to_split_org", splitOrgId);
		// The to-split node is decorated only against the bill's entryentity_disable entries; see
		// buildOrgCube.
		OrgCubeTreeNode toSplit = this.buildOrgCube(billDy, splitOrgDy.getLong("id"), splitOrgDy.getString("name"));
		// A new split has no targets yet, so the control gets an empty list next to the to-split
		// node.
		List<OrgCubeTreeNode> targetList = new ArrayList<>(1);
		this.setDataForCustomControl(this.buildData(toSplit, targetList), "init", "split");
	}

	/**
	 * 拆分体编辑修改时处理数据
	 *
	 * @param splitOriginId
	 * @param billDy
	 */
	private void initEdit(Long splitOriginId, DynamicObject billDy) {

		// Finds the bill's split entry whose split_origin_id equals the id being edited. The
		// comparison unboxes to long, so Long identity does not matter.
		DynamicObjectCollection splitCol = billDy.getDynamicObjectCollection("entryentity_split");
		Optional<DynamicObject> optional = splitCol.stream()
				.filter(splitDy -> splitDy.getLong("split_origin_id") == splitOriginId.longValue()).findFirst();
        // If no entry matches, initData is skipped and nothing is sent to the control.
        if (!optional.isPresent()) {
            return;
        }

        DynamicObject splitDy = optional.get();
        // Restores the scene, reason and description saved on the split entry so the form shows
        // what was confirmed before.
        this.initData(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT, splitDy.getLong("split_changescene.id"),
            splitDy.getLong("split_changereason.id"), splitDy.getString("split_changedescription"));

        // toSplit stays null when the entry has no to_split_org, and buildData then sends only the
        // targets.
        OrgCubeTreeNode toSplit = null;
        DynamicObject toSplitOrg = splitDy.getDynamicObject("to_split_org");
        if (toSplitOrg != null) {
            // 指定要拆分的那个组织
            this.getModel().setValue("to_split_org", toSplitOrg);
            toSplit = this.buildOrgCube(billDy, toSplitOrg.getLong("id"), toSplitOrg.getString("name"));
        }

        DynamicObjectCollection col = splitDy.getDynamicObjectCollection("split_target_org");
        List<OrgCubeTreeNode> targetList = this.buildTargetList(billDy, col);
        // split_target_org is written back as an array of target ids read from each row's
        // fbasedataid, which rebuilds the multi-value field from the entry.
        Object[] obj = col.stream().map(dy -> dy.getLong("fbasedataid.id")).toArray();

        this.getModel().setValue("split_target_org", obj);
        this.setDataForCustomControl(this.buildData(toSplit, targetList), "init", "split");
    }

    /**
     * Builds the chart node for the org being split. Only disable changes on the bill
     * (entryentity_disable) are considered for it, unlike targets, which use the add, info and
     * parent entries.
     */
    private OrgCubeTreeNode buildOrgCube(DynamicObject billDy, long orgId, String orgName) {

        List<String> nameList = Collections.singletonList("entryentity_disable");
        return AdminOrgBatchChartBaseHelper.buildOrgCube(billDy, orgId, orgName, nameList, false);
    }

    /**
     * Builds one node per row of a split_target_org collection, in collection order. Each node is
     * decorated against the bill's add, info and parent entries, so targets show those pending
     * changes.
     */
    private List<OrgCubeTreeNode> buildTargetList(DynamicObject billDy, DynamicObjectCollection targetCol) {

        List<OrgCubeTreeNode> targetList = new ArrayList<>(targetCol.size());
        List<String> nameList = Arrays.asList("entryentity_add", "entryentity_info", "entryentity_parent");
        DynamicObject toTargetDy;
        for (DynamicObject dy : targetCol) {
            toTargetDy = dy.getDynamicObject("fbasedataid");
            targetList.add(AdminOrgBatchChartBaseHelper.buildOrgCube(billDy, toTargetDy.getLong("id"),
                    toTargetDy.getString("name"), nameList, false));
        }
        return targetList;
    }

    /**
     * 填充未保存的数据
     *
     * @param orgDtoMap
     * @param billId
     * @param nameFlag
     */
    private void fillUnSaveChangeType(Map<Long, OrgCubeTreeNode> orgDtoMap, Long billId, boolean nameFlag) {

        // Pending rows for this bill are fetched only for the org ids that are keys of orgDtoMap,
        // and each row is matched back to its node by adminorg.id.
        DynamicObject[] dyArray = AdminOrgBatchChartBaseHelper.getUnSaveAndDeleteData(billId, orgDtoMap.keySet(),
                "adminorg.id,name,changetype,mergesplitstatus");

        for (DynamicObject unSaveDy : dyArray) {
            OrgCubeTreeNode node = orgDtoMap.get(unSaveDy.getLong("adminorg.id"));
            // Rows whose mergesplitstatus is "1" blank the node's change type. Other rows
            // overwrite the change type and its id, plus the display text from the row's name.
            // With nameFlag true the change type's name is used; otherwise the ChangeTypeEnum
            // number is used.
            if ("1".equals(unSaveDy.getString("mergesplitstatus"))) {
                node.setChangeType("");
                node.setChangeTypeId("");
            } else {
                DynamicObject changeTypeDy = unSaveDy.getDynamicObject("changetype");
                node.setChangeType(nameFlag ? changeTypeDy.getString("name")
                        : ChangeTypeEnum.getNumberById(changeTypeDy.getLong("id")));
                node.setChangeTypeId(changeTypeDy.getString("id"));
                node.setText(unSaveDy.getString("name"));
            }
        }
    }

    /**
     * 构建撤销调整的数据
     *
     * @param billDy
     * @param orgList
     */
    private void buildUndoAdjustmentData(DynamicObject billDy, List<Long> orgList) {

        // Undoes target orgs after the user confirms "undoMergeSplit". It works on the sub-form's
        // own entity, removes the matching targets, and rebuilds the chart from what remains.
        DynamicObject dy = this.getModel().getDataEntity(true);
        DynamicObjectCollection col = dy.getDynamicObjectCollection("split_target_org");
        // An explicit Iterator is used so rows can be removed while walking the collection;
        // removing through the collection inside a for-each would fail.
        Iterator<DynamicObject> it = col.iterator();
        DynamicObject baseDy;
        Long targetOrgId;
        Set<Long> addOrgSet = new HashSet<>(col.size());
        while (it.hasNext()) {
            baseDy = it.next();
            targetOrgId = baseDy.getDynamicObject("fbasedataid").getLong("id");
            // A target is removed only when its id is in orgList and its basedata status is "A".
            // Other listed ids stay in the field and are left out of addOrgSet.
            if (!orgList.contains(targetOrgId) || !"A"
                    .equals(baseDy.getDynamicObject("fbasedataid").getString("status"))) {
                continue;
            }
            it.remove();
            addOrgSet.add(targetOrgId);
        }

        List<OrgCubeTreeNode> nodeList = this.buildTargetList(billDy, col);
        // Added-master records are deleted only for the removed targets collected in addOrgSet.
        // The bill id comes from the parent entity.
        AdminOrgBatchChartBaseHelper.delAddMaster(billDy.getLong("id"), addOrgSet, false);
        // Collectors.toMap throws IllegalStateException if two remaining nodes share an id.
        Map<Long, OrgCubeTreeNode> orgDtoMap = nodeList.stream()
                .collect(Collectors.toMap(key -> Long.valueOf(key.getId()), org -> org));

        OrgCubeTreeNode toSplit = null;
        DynamicObject toSplitDy = dy.getDynamicObject("to_split_org");
        if (toSplitDy != null) {
            toSplit = this.buildOrgCube(billDy, toSplitDy.getLong("id"), toSplitDy.getString("name"));
        }

        // Remaining targets are overlaid with unsaved change types as enum numbers (nameFlag
        // false) before the control is re-initialised with event "undoMergeSplit".
        this.fillUnSaveChangeType(orgDtoMap, billDy.getLong("id"), false);
        this.setDataForCustomControl(this.buildData(toSplit, nodeList), "init", "undoMergeSplit");
    }

    /**
     * 添加新增的组织
     *
     * @param col
     * @param orgId
     */
    private void addTargetOrg(DynamicObjectCollection col, Long orgId) {

        // Merges the current target ids with orgId in a Set and rewrites the whole field. A
        // duplicate is therefore dropped: {10, 20} plus 20 stays {10, 20}. The written order
        // follows the HashSet, not insertion.
        Set<Long> orgIdSet = col.stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toSet());
        orgIdSet.add(orgId);
        this.getModel().setValue("split_target_org", orgIdSet.toArray());
    }

    /**
     * 处理自定义事件
     *
     * @param evt
     */
    @Override
    public void customEvent(CustomEventArgs evt) {

        // Only events raised by the chart control are handled; events from other controls are
        // ignored.
        if (!"customcontrolap".equals(evt.getKey())) {
            return;
        }
        String eventName = evt.getEventName();
        // The sub-form's org is used below to scope the org picker through the base-data filter.
        Long orgId = this.getModel().getDataEntity().getDynamicObject("org").getLong("id");

        DynamicObject billDy = this.getView().getParentView().getModel().getDataEntity(true);
        ListShowParameter listShowParameter = new ListShowParameter();
        switch (eventName) {
            case "selectToSplit":
                // With flag true, the exclusion set also contains the current to_split_org, so the
                // picker cannot offer the org already chosen or any org used by other splits or
                // merges on the bill.
                Set<Long> excludeOrgSet = this.getSplitAndMergeOrgList(billDy, true);
                // 拆分到
                listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                listShowParameter.setFormId("haos_adminorgtreelistf7");
                listShowParameter.setBillFormId("haos_adminorghrf7");
                StyleCss cssValue = new StyleCss();
                cssValue.setWidth("1000px");
                cssValue.setHeight("580px");
                listShowParameter.getOpenStyle().setInlineStyleCss(cssValue);
                listShowParameter.setLookUp(true);
                listShowParameter.setShowTitle(false);
                listShowParameter.setHasRight(true);
                List<QFilter> filterList = listShowParameter.getListFilterParameter().getQFilters();
                listShowParameter.setShowApproved(false);
                // These custom params are passed to the org tree F7. hrShowFormPropKey names the
                // field the pick is for.
                listShowParameter.setCustomParam("queryDate", "0");
                listShowParameter.setCustomParam("returnType", "id");
                listShowParameter.setCustomParam("hrShowFormPropKey", "to_split_org");
                // 是否维护了行政组织全局权限
                AuthorizedOrgResult permResult = AdminOrgBatchChgHelper
                        .getOrgAuthByPermItemId("47156aff000000ac");
                // When a permission result exists and lacks all-org permission, the list is
                // limited to the permitted org ids. A null result adds no permission filter.
                if (permResult != null && !permResult.isHasAllOrgPerm()) {
                    listShowParameter.getListFilterParameter().getQFilters()
                            .add(new QFilter("id", "in", permResult.getHasPermOrgs()));
                }
                // An empty exclusion set adds no filter at all.
                if (!CollectionUtils.isEmpty(excludeOrgSet)) {
                    QFilter excludeOrgFilter = new QFilter("id", "not in", excludeOrgSet);
                    filterList.add(excludeOrgFilter);
                }
                // Adds the admin-org base-data filter for the sub-form's org id.
                QFilter baseDataFilter = BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail",
                        Collections.singletonList(orgId));
                filterList.add(baseDataFilter);

                // The close callback id matches the event name, so closedCallBack routes the pick
                // to selectOrg.
                listShowParameter.setCloseCallBack(new CloseCallBack(this, "selectToSplit"));
                // Single select matches selectOrg, which ignores any result that is not exactly
                // one row.
                listShowParameter.setMultiSelect(false);
                this.getView().showForm(listShowParameter);
                break;
            case "selectTargetSplit":
                // 拆分出
                Set<Long> orgSet = this.getSplitAndMergeOrgList(billDy, false);
                // Orgs newly added on the bill are collected here; those that getEntryCol returns
                // for the bill under the value "1" are then removed from the set before it is
                // passed on.
                Set<Long> newOrgSet = billDy.getDynamicObjectCollection("entryentity_add").stream()
                        .map(dy -> dy.getLong("add_adminorg")).collect(Collectors.toSet());

                Set<Long> deleteOrgSet = AdminOrgBatchChartBaseHelper
                        .getEntryCol(billDy.getLong("id"), newOrgSet, "adminorg.id",
                                Collections.singletonList("1"))
                        .stream().map(dy -> dy.getLong("adminorg.id")).collect(Collectors.toSet());
                newOrgSet.removeAll(deleteOrgSet);

                // The bill's effective date is passed to the helper that builds the target picker.
                Date effectDate = (Date) this.getView().getParentView().getModel().getValue("effdt");
                listShowParameter = AdminOrgBatchChartBaseHelper.getListShowParameter(newOrgSet, orgSet, orgId,
                        effectDate);
                listShowParameter.setCloseCallBack(new CloseCallBack(this, "selectTargetSplit"));
                listShowParameter.setMultiSelect(false);
                // Extra F7 params are taken from the batch bill view that OrgChgUtil resolves from
                // this view.
                AdminOrgBatchChgHelper.setParentF7CustomParams(OrgChgUtil.getView(this.getView(), "homs_orgbatchchgbill"),
                        listShowParameter);
                this.getView().showForm(listShowParameter);
                break;
            default:
                // Every other control event name is handled by operateCustomEvent.
                operateCustomEvent(evt, billDy);
                break;
        }
    }

    /**
     * confirm返回处理
     *
     * @param event
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {

        // The base class handles its own callbacks first; this method then acts on the
        // split-specific ids.
        super.confirmCallBack(event);
        int result = event.getResult().getValue();
        // For "stopSplit", Cancel does nothing, Yes also deletes the org's stop record, and No
        // keeps it. The custom value is the request that operateCustomEvent serialised into the
        // confirm.
        if ("stopSplit".equals(event.getCallBackId())) {
            if (result == MessageBoxResult.Cancel.getValue()) {
                return;
            }
            this.stopSplit(JSONObject.parseObject(event.getCustomVaule(), OrgChartChgRequest.class),
                    result == MessageBoxResult.Yes.getValue());
            return;
        }

        // The other callbacks read the parent bill entity.
        DynamicObject billDy = this.getView().getParentView().getModel().getDataEntity(true);
        switch (event.getCallBackId()) {
            // The custom value is a JSON array of org ids. The base class undoes them first, and
            // then the chart is rebuilt from the remaining targets.
            case "undoMergeSplit":
                if (result == MessageBoxResult.Yes.getValue()) {
                    List<Long> orgList = JSONObject.parseArray(event.getCustomVaule(), Long.class);
                    super.undoAdjustmentCallBack(orgList);
                    this.buildUndoAdjustmentData(billDy, orgList);
                }
                break;
            // After the user confirms that the org's other change must be undone, the disable list
            // is opened for the same orgs.
            case "disableOrg":
                if (result == MessageBoxResult.Yes.getValue()) {
                    List<ChgOrgInfoDto> orgList = JSONObject.parseArray(event.getCustomVaule(), ChgOrgInfoDto.class);
                    this.showDisableList(orgList, billDy);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹出界面确定回调
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Action ids match the CloseCallBack ids set when the pickers and pages were opened.
        String actionId = closedCallBackEvent.getActionId();
        BillShowParameter billShowParameter;
        switch (actionId) {
            // The chosen type is turned into an add-org page, opened via the parent view with the
            // mode "1".
            case "select_type":
                billShowParameter = AdminOrgBatchChartBaseHelper.openAddOrgPage(this.getView().getParentView(),
                    getPluginName(), closedCallBackEvent, "1");
                this.getView().showForm(billShowParameter);
                break;
            case "selectToSplit":
                // 选择拆分到
                this.selectOrg(closedCallBackEvent, "selectToSplit");
                break;
            case "selectTargetSplit":
                // 选择拆分出
                this.selectOrg(closedCallBackEvent, "selectTargetSplit");
                break;
            // The disable list returns a DynamicObjectCollection; disableOrg accepts it only when
            // it holds exactly one row.
            case "add_orgDisable":
                this.disableOrg((DynamicObjectCollection) closedCallBackEvent.getReturnData());
                break;
            case "add_org":
                // 选择新增
                Object data = closedCallBackEvent.getReturnData();
                // The add-org page returns a map with "orgId" and "name"; any other return data is
                // ignored.
                if (data instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (Map<String, String>) data;
                    OrgCubeTreeNode node = new OrgCubeTreeNode(map.get("orgId"), map.get("name"));
                    // The new org is marked with the ADD change type, added to split_target_org,
                    // and sent through setDataCustomControl. That path clears the manager fields
                    // and skips setOrgInfo.
                    node.setChangeType(ChangeTypeEnum.ADD.getNumber());
                    this.addTargetOrg(this.getModel().getDataEntity().getDynamicObjectCollection("split_target_org"),
                        Long.valueOf(map.get("orgId")));
                    this.setDataCustomControl(node, "add_org");
                }
                break;
            // Parent-change and info-change pages share one handler. Each passes its prefix and
            // the control event name the result is pushed under.
            case "entryentity_parent":
            	this.parentAndInfoClosedBack(closedCallBackEvent, "parent", "merge_parent_chg");
				break;
			case "add_orgInfo":
				this.parentAndInfoClosedBack(closedCallBackEvent, "info", "info_chg");
				break;
            default:
                break;
        }
    }

	private void selectOrg(ClosedCallBackEvent closedCallBackEvent, String eventName) {

		// A null, empty or multi-row selection is ignored, so only a single picked org changes the
		// form.
		ListSelectedRowCollection selectRowColl = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
		if (CollectionUtils.isEmpty(selectRowColl) || selectRowColl.size() != 1) {
			return;
		}
		ListSelectedRow listSelectedRow = selectRowColl.get(0);
		Long orgId = Long.valueOf(listSelectedRow.getPrimaryKeyValue().toString());
		String orgName = listSelectedRow.getName();
		List<String> list;
		// Picking a to-split org replaces to_split_org, while picking a target appends it to
		// split_target_org. Each is decorated against the same entry lists that buildOrgCube and
		// buildTargetList use.
		if ("selectToSplit".equals(eventName)) {
			list = Collections.singletonList("entryentity_disable");
			this.getModel().setValue("to_split_org", orgId);
		} else {
			list = Arrays.asList("entryentity_add", "entryentity_info", "entryentity_parent");
			this.addTargetOrg(this.getModel().getDataEntity().getDynamicObjectCollection("split_target_org"), orgId);
		}

		// The single node is sent as an "update" under the picker's event name, and
		// setDataForCustomControl decorates it again via setOrgInfo.
		OrgCubeTreeNode node = AdminOrgBatchChartBaseHelper.buildOrgCube(
				this.getView().getParentView().getModel().getDataEntity(true), orgId, orgName, list,
				false);
		this.setDataForCustomControl(node, "update", eventName);
	}

	public void parentAndInfoClosedBack(ClosedCallBackEvent closedCallBackEvent, String prefix, String eventName) {
		OrgCubeTreeNode node;
		Object data = closedCallBackEvent.getReturnData();
		// The return data may be a Map or a DynamicObject; buildClosedBackNode turns either into a
		// node under the given prefix, and any other type is ignored.
		if (data instanceof Map) {
			node = this.buildClosedBackNode((Map) data, prefix);
			this.setDataForCustomControl(node, "update", eventName);
		} else if (data instanceof DynamicObject) {
			node = this.buildClosedBackNode((DynamicObject) data, prefix);
			this.setDataForCustomControl(node, "update", eventName);
		}
	}

    /**
     * 校验拆分出组织的停用情况及拆分关系，返回错误信息
     *
     * @return
     */
    private List<String> validate() {

		DynamicObject billDy = this.getView().getParentView().getModel().getDataEntity(true);
		long billid = billDy.getLong("id");
		DynamicObject dy = this.getModel().getDataEntity();
        List<OrgCubeTreeNode> list = this.buildTargetList(billDy, dy.getDynamicObjectCollection("split_target_org"));
        Map<Long, OrgCubeTreeNode> orgDtoMap = list.stream()
            .collect(Collectors.toMap(key -> Long.valueOf(key.getId()), org -> org));

        List<String> errInfoList = new ArrayList<>(list.size());

		DynamicObjectCollection disableOrgs = billDy.getDynamicObjectCollection("entryentity_disable");
		Set<Long> disableOrgIdsSet = disableOrgs.stream().map(org -> org.getLong("disable_adminorg.id")).collect(Collectors.toSet());
		if (!HRObjectUtils.isEmpty(disableOrgIdsSet) && disableOrgIdsSet.size() > 0) {
			for (OrgCubeTreeNode node : list) {
				if (disableOrgIdsSet.contains(Long.valueOf(node.getId()))) {
					errInfoList.add(ResManager.loadKDString("行政组织“%s”在本单已停用。",
							"AdminOrgBatchChartSplitPlugin_1", "odc-homs-formplugin", node.getText()));
				}
			}
		}
		
		for (OrgCubeTreeNode node : list) {
			String orgid = node.getId();
			HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
			DynamicObject splitOrgDy = orgHelper.queryOriginalOne(new QFilter("id", "=", Long.valueOf(orgid)));
			if (!HRObjectUtils.isEmpty(splitOrgDy)) {
				DynamicObject[] splitdisableOrgs = getSplitFuturedisableOrgs(orgHelper, splitOrgDy);
				if (!HRObjectUtils.isEmpty(splitdisableOrgs) && splitdisableOrgs.length > 0) {
					for (DynamicObject disableOrg : splitdisableOrgs) {
						errInfoList.add(ResManager.loadKDString("行政组织“%1$s”在未来%2$s会停用，不允许调整。",
								"AdminOrgBatchChartSplitPlugin_1", "odc-homs-formplugin", node.getText(),
								HRDateTimeUtils.formatDate(disableOrg.getDate("bsed"))));
					}
				}
			}
		}
        
        if (!HRObjectUtils.isEmpty(errInfoList) && errInfoList.size() > 0)
            return errInfoList;
        
        // 拆分到等于拆分出添加提示信息
        DynamicObject toSplitDy = dy.getDynamicObject("to_split_org");
        if (list.size() == 1 && Long.parseLong(list.get(0).getId()) == toSplitDy.getLong("id")) {
            return Collections.singletonList(ResManager.loadKDString("不允许将组织“%s”拆分为组织本身，请选择更多拆分后组织。",
                "AdminOrgBatchChartSplitPlugin_1", "odc-homs-formplugin", toSplitDy.getString("name")));
        }

        Long toSplitId = toSplitDy.getLong("id");
        if (orgDtoMap.get(toSplitId) == null) {
            orgDtoMap.put(toSplitId, buildOrgCube(billDy, toSplitId, toSplitDy.getString("name")));
        }

        this.fillUnSaveChangeType(orgDtoMap, billid, false);
        Long splitOriginId = this.getLongValue("split_origin_id");
        return AdminOrgBatchChartHelper.checkSplitOrg(billDy, buildCheckVO(orgDtoMap), splitOriginId);
		
    }

	private static DynamicObject[] getSplitFuturedisableOrgs(HRBaseServiceHelper orgHelper, DynamicObject splitOrgDy) {
		QFilter boidFilter = new QFilter("boid", "=", splitOrgDy.getLong("boid"));
		QFilter enableFilter = new QFilter("enable", "=", "0");
		QFilter dataStatusFilter = new QFilter("datastatus", "=", "0");
		return orgHelper.load("datastatus,name,number,bsed",
				boidFilter.and(dataStatusFilter).and(enableFilter).toArray());
	}

    private List<OrgChartCheckVO> buildCheckVO(Map<Long, OrgCubeTreeNode> orgDtoMap) {
        QFilter qFilter = new QFilter("id", "in", orgDtoMap.keySet());
        Map<Long, DynamicObject> dyMap = AdminOrgBatchChartBaseHelper.queryOrgDetail("id,enable", qFilter.toArray())
            .stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        List<OrgChartCheckVO> list = new ArrayList<>(orgDtoMap.size());
        orgDtoMap.forEach((k, v) -> list.add(new OrgChartCheckVO(k, v.getText(), dyMap.get(k).getString("enable"))));
        return list;
    }

    /**
     * 执行完之后调用
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        super.afterDoOperation(afterDoOperationEventArgs);
        // Nothing is saved unless the operation ran and succeeded, and only the "confirm"
        // operation saves.
        if (afterDoOperationEventArgs.getOperationResult() == null
                || !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (!HRStringUtils.equals(operateKey, "confirm")) {
            return;
        }

        // saveData deletes and saves rows in one transaction. Any exception marks it for rollback
        // and is rethrown, so the changed flag is not cleared and the view is not closed.
        try (TXHandle required = TX.required()) {
            try {
                this.saveData();
            } catch (Exception ex) {
                required.markRollback();
                throw ex;
            }
        }
        // The changed flag is cleared before closing, because the data has now been saved and
        // handed to the parent.
        this.getModel().setDataChanged(false);
        this.getView().close();
    }

    private void saveData() {

        // The bill id is read from the parent entity.
        long billId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
        // dealUnSaveAndDeleteData fills these two sets, which are passed unchanged to the parent
        // in the return map.
        Set<Long> toSaveOrgIdSet = new HashSet<>();
        Set<Long> deleteOrgIdSet = new HashSet<>();
        // 1.对未保存的数据进行处理
        AdminOrgBatchChartBaseHelper.dealUnSaveAndDeleteData(billId, toSaveOrgIdSet, deleteOrgIdSet);

        // 2.按billId+beforesplitorgid清空原拆分数据
        Long oldToSplitOrg = this.getLongValue("split_origin_id");
        // Only when editing are the earlier rows cleared: every row of this bill whose
        // beforesplitorgid equals the original to-split id. If the user switched from org 100 to
        // org 200, the rows for 100 go and the new rows carry 200.
        if (oldToSplitOrg != null) {
            QFilter filter = new QFilter("billid", "=", billId)
                    .and(new QFilter("beforesplitorgid", "=", oldToSplitOrg));
            AdminOrgBatchChartBaseHelper.HOMS_BATCHORGENTITY_HELPER.deleteByFilter(filter.toArray());
        }

        // 3.保存新提交数据
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Rows are built from the sub-form's current to_split_org and split_target_org.
        DynamicObjectCollection col = dataEntity.getDynamicObjectCollection("split_target_org");
        DynamicObject toSplitOrg = dataEntity.getDynamicObject("to_split_org");
        long toSplitOrgId = toSplitOrg.getLong("id");
        List<DynamicObject> splitEntityList = new ArrayList<>(col.size());
        List<Long> splitTargetIdList = new ArrayList<>(col.size());
        DynamicObject dy;
        DynamicObject splitTargetOrg;
        // One row is written per target, with beforesplitorgid set to the to-split id and both
        // aftersplitorgid and adminorg set to the target id.
        for (DynamicObject targetDy : col) {
            splitTargetOrg = targetDy.getDynamicObject("fbasedataid");
            splitTargetIdList.add(splitTargetOrg.getLong("id"));
            splitEntityList.add(this.createSplitEntity(billId, dataEntity, toSplitOrgId, splitTargetOrg));
        }

        // 拆分到相当于是一条拆分范围为空的拆分
        dy = this.createSplitEntity(billId, dataEntity, toSplitOrgId, toSplitOrg);
        // The to-split org also gets its own row with aftersplitorgid reset to 0. Example:
        // splitting 100 into 201 and 202 writes (100→201), (100→202) and (100→0 with adminorg
        // 100).
        dy.set("aftersplitorgid", 0L);
        splitEntityList.add(dy);
        // All rows are saved in a single call after the deletes above.
        AdminOrgBatchChartBaseHelper.HOMS_BATCHORGENTITY_HELPER.save(splitEntityList.toArray(new DynamicObject[0]));
        // The target ids in row order, plus the two sets from step 1, are returned to the parent.
        this.setReturnData(dataEntity, splitTargetIdList, toSaveOrgIdSet, deleteOrgIdSet);
    }

    /**
     * Packs the confirmed split into a map for the parent view: the to-split org object, target
     * ids, scene, reason, description, the split_origin_id key and the two sets from
     * dealUnSaveAndDeleteData.
     */
    private void setReturnData(DynamicObject dataEntity, List<Long> splitTargetIdList, Set<Long> toSaveOrgIdSet, Set<Long> deleteOrgIdSet) {
        Map<String, Object> returnMap = new HashMap<>(8);
        DynamicObject toSplitOrgDy = dataEntity.getDynamicObject("to_split_org");
        Long toSplitOrg = getLongValue("split_origin_id");
        // 记录拆分到的原始值
        toSplitOrg = toSplitOrg == null ? toSplitOrgDy.getLong("id") : toSplitOrg;
        // For a new split, split_origin_id becomes the chosen to-split id. On edit, the id that
        // was passed in is echoed back even if to_split_org was changed.
        returnMap.put("split_target_org", splitTargetIdList);
        returnMap.put("to_split_org", toSplitOrgDy);
        returnMap.put("changescene", dataEntity.getDynamicObject("changescene"));
        returnMap.put("changereason", dataEntity.getDynamicObject("changereason"));
        returnMap.put("changedescription", dataEntity.getString("changedescription"));
        returnMap.put("split_origin_id", toSplitOrg);
        returnMap.put("toSaveOrgIdSet", toSaveOrgIdSet);
        returnMap.put("deleteOrgIdSet", deleteOrgIdSet);
        this.getView().returnDataToParent(returnMap);
    }

    /**
     * Every split row shares the bill id, the split change type, the form's scene, reason and
     * description, mergesplitstatus "2" and index 0; only the org ids differ per row.
     */
    private DynamicObject createSplitEntity(long billId, DynamicObject dataEntity, long toSplitOrgId,
            DynamicObject splitTargetOrg) {

        DynamicObject entityDy = AdminOrgBatchChartBaseHelper.HOMS_BATCHORGENTITY_HELPER.generateEmptyDynamicObject();
        entityDy.set("billid", billId);
        entityDy.set("changetype", OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT);
        entityDy.set("changescene", dataEntity.get("changescene"));
        entityDy.set("changereason", dataEntity.get("changereason"));
        entityDy.set("changedescription", dataEntity.get("changedescription"));
        entityDy.set("mergesplitstatus", "2");
        entityDy.set("index", 0);
        // adminorg points at the row's own target, so the to-split org's own row has adminorg
        // equal to beforesplitorgid.
        entityDy.set("beforesplitorgid", toSplitOrgId);
        entityDy.set("aftersplitorgid", splitTargetOrg.getLong("id"));
        entityDy.set("adminorg", splitTargetOrg.getLong("id"));
        return entityDy;
    }

    private void disableOrg(DynamicObjectCollection dyCol) {

        // Only a single returned disable row is processed; anything else is ignored.
        if (CollectionUtils.isEmpty(dyCol) || dyCol.size() != 1) {
            return;
        }
        DynamicObject billDy = this.getView().getParentView().getModel().getDataEntity();
        Set<Long> disableSet = dyCol.stream().map(dy -> dy.getLong("adminorg.id")).collect(Collectors.toSet());
        // Pending rows for the org are deleted first, and then the disable row is built from the
        // returned entry for this bill.
        AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billDy.getLong("id"), disableSet);
        // As in the merge dialog, a change the org has on the bill is revoked at confirm.
        Long orgId = dyCol.get(0).getLong("adminorg.id");
        if (AdminOrgBatchChartBaseHelper.getOrgChangeType(this.getView().getParentView().getModel().getDataEntity(true), orgId) != null) {
            AdminOrgBatchChartBaseHelper.addToDeleteData(billDy.getLong("id"), orgId);
        }
        AdminOrgBatchChartBaseHelper.buildDisableEntityDy(dyCol.get(0), billDy.getLong("id"));

        DynamicObject adminOrgDy = dyCol.get(0).getDynamicObject("adminorg");
        String changeTypeNumber = ChangeTypeEnum.getNumberById(dyCol.get(0).getDynamicObject("changetype").getLong("id"));
        // The disabled org is removed from the split targets, matched by id, so it cannot stay a
        // target.
        this.getModel().getDataEntity(true).getDynamicObjectCollection("split_target_org")
                .removeIf(org -> org.getLong("fbasedataid.id") == adminOrgDy.getLong("id"));
        // The node carries the disable change type number and is sent as an "update" under event
        // "disableOrg".
        OrgCubeTreeNode node = new OrgCubeTreeNode(adminOrgDy.getString("id"), adminOrgDy.getString("name"), null,
            changeTypeNumber, "1");
        this.setDataForCustomControl(node, "update", "disableOrg");
		// 将停用的行政组织记入页面缓存
		AdminOrgBatchChgHelper.addDisableOrgIdIntoPageCache(adminOrgDy.getLong("boid"), this.getView());
    }

    private void operateCustomEvent(CustomEventArgs evt, DynamicObject billDy) {

        // A missing event payload parses to null and is treated as an empty org list, so orgIdSet
        // is empty.
        OrgChartChgRequest request = JSONObject.parseObject(evt.getEventArgs(), OrgChartChgRequest.class);
        String eventName = evt.getEventName();
        List<ChgOrgInfoDto> orgList = request == null ? Collections.emptyList() : request.getOrgList();
        Set<Long> orgIdSet = orgList.stream().map(ChgOrgInfoDto::getOrgId).collect(Collectors.toSet());

        Long billId = billDy.getLong("id");
        switch (eventName) {
            // When the to-split org has a stop record on the bill, a Yes/No/Cancel confirm with
            // custom button labels asks whether to delete it too. The request travels as the
            // confirm's custom value to confirmCallBack and then to stopSplit.
            case "stopSplit":
                if(this.existStopOrg(orgList.get(0).getOrgId())) {
                    Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(16);
    				btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("不删除",
    						"AdminOrgBatchChartSplitPlugin_3", "odc-homs-formplugin"));
    				btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("删除",
    						"AdminOrgBatchChartSplitPlugin_4", "odc-homs-formplugin"));
    				ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(eventName, this);
    				String des = ResManager.loadKDString("撤销调整后，是否需要同时删除组织停用记录？", "AdminOrgBatchChartSplitPlugin_2",
    						"odc-homs-formplugin");
    				this.getView().showConfirm(des, null, MessageBoxOptions.YesNoCancel, ConfirmTypes.Save,
    						callBackListener, btnNameMaps, JSONObject.toJSONString(request));
    				break;
                }else {
                	// Without a stop record the split is stopped at once: to_split_org is cleared
                	// if it is in the set, pending rows are deleted, and the control is told
                	// "stopSplit".
                	this.removeOrgSet(orgIdSet);
                	AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, orgIdSet);
                	this.setDataCustomControl(new OrgCubeTreeNode(), "stopSplit");
                	break;
                }
            // Stopping targets removes them from split_target_org, deletes their added-master
            // records and pending rows, and then notifies the control.
            case "stopTargetSplit":
                this.removeTargetOrgSet(orgIdSet);
				AdminOrgBatchChartBaseHelper.delAddMaster(billId, orgIdSet, false);
				AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, orgIdSet);
                this.setDataCustomControl(new OrgCubeTreeNode(), "stopTargetSplit");
                break;
			// The base class handles undo; its confirm returns through confirmCallBack as
			// "undoMergeSplit".
			case "undoMergeSplit":
				super.undoAdjustment(orgIdSet);
				break;
            case "disableOrg":
                // A non-empty change type name means the org already has an info or parent change
                // on the bill, so the user must confirm undoing it before the disable list opens.
                String changeTypeName = this.getChangeTypeName(billDy, orgList.get(0).getOrgId());
                if (HRStringUtils.isNotEmpty(changeTypeName)) {
                    getView().showConfirm(ResManager.loadKDString("此操作需撤销该组织的“%s”记录，请确认。",
                            "AdminOrgBatchChartSplitPlugin_0", "odc-homs-formplugin", changeTypeName), null,
                            MessageBoxOptions.OKCancel, null, new ConfirmCallBackListener("disableOrg", this), null,
                            JSONObject.toJSONString(orgList));
                    break;
                }
                this.showDisableList(orgList, billDy);
                break;
            // Cancelling a disable acts only on the first org in the request.
            case "cancelDisable":
                this.cancelDisable(orgList.get(0).getOrgId());
                break;
            default:
                super.commonCustomEvent(eventName, orgList, this);
                break;
        }
    }

    /**
     * 存在停用的拆分出组织
     * @param orgId
     * @return
     */
    private boolean existStopOrg(Long orgId) {
    	// A null org id never has a stop record; otherwise the parent bill entity is checked.
    	if (orgId != null) {
    		DynamicObject parentDataEntity = this.getView().getParentView().getModel().getDataEntity(true);
    		return AdminOrgBatchChartBaseHelper.existStopOrg(parentDataEntity, orgId);
    	}
		return false;
	}

    /**
     * 停止拆分-确认回调
     * @param request
     * @param deleteStop
     */
    private void stopSplit(OrgChartChgRequest request, boolean deleteStop) {
    	// Runs after the user picks Yes or No: it clears to_split_org and pending rows as in the
    	// direct path. With deleteStop true, the first org's stop record is also queued for
    	// deletion.
    	List<ChgOrgInfoDto> orgList = request == null ? Collections.emptyList() : request.getOrgList();
        Set<Long> orgIdSet = orgList.stream().map(ChgOrgInfoDto::getOrgId).collect(Collectors.toSet());
        DynamicObject  billDy = this.getView().getParentView().getModel().getDataEntity(true);
        Long billId = billDy.getLong("id");
        this.removeOrgSet(orgIdSet);
        AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, orgIdSet);
        if (deleteStop) {
        	AdminOrgBatchChartBaseHelper.addToDeleteData(billId, orgList.get(0).getOrgId());
        }
        this.setDataCustomControl(new OrgCubeTreeNode(), "stopSplit");
    }
    
    private void cancelDisable(Long orgId) {
        Long billId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
        // The org's pending rows are removed, and the org is queued for deletion through
        // addToDeleteData.
        AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, Collections.singletonList(orgId));
        AdminOrgBatchChartBaseHelper.addToDeleteData(billId, orgId);

        DynamicObjectCollection col = AdminOrgBatchChartBaseHelper.queryOrgDetail("id,name,boid", new QFilter("id", "=", orgId).toArray());
        // If the org is no longer found in org detail, the control is not updated and the boid
        // stays in the page cache.
        if (!CollectionUtils.isEmpty(col)) {
            DynamicObject orgDy = col.get(0);
            OrgCubeTreeNode orgNode = new OrgCubeTreeNode(String.valueOf(orgId), orgDy.getString("name"),
                null, "", "1");
            this.setDataForCustomControl(orgNode, "update", "cancelDisable");
			// 取消停用后，从页面缓存中移除该行政组织
			AdminOrgBatchChgHelper.removeDisableOrgIdFromPageCache(orgDy.getLong("boid"), this.getView());
        }
    }

    private void showDisableList(List<ChgOrgInfoDto> orgList, DynamicObject dataEntity) {
    	FormShowParameter showParameter = this.getView().getFormShowParameter();
		// Cached validator keys are copied onto this form's show parameter before the list opens.
		// The list returns under "add_orgDisable", which closedCallBack passes to disableOrg.
		showParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY",
				this.getPageCache().get("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
		showParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY",
				this.getPageCache().get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
		AdminOrgBatchChartBaseHelper.openChartList("homs_chartdisablelist", "add_orgDisable", orgList, dataEntity,
				getPluginName(), this.getView(), "1");
    }

    /**
     * Removes every target whose fbasedataid id is in the set; ids that are not present are
     * ignored.
     */
    private void removeTargetOrgSet(Collection<Long> orgIdSet) {
        DynamicObject dy = this.getModel().getDataEntity(true);
        DynamicObjectCollection targetOrgCol = dy.getDynamicObjectCollection("split_target_org");
        targetOrgCol.removeIf(org -> orgIdSet.contains(org.getLong("fbasedataid.id")));
    }

    private void removeOrgSet(Collection<Long> orgIdSet) {

        DynamicObject dy = this.getModel().getDataEntity(true);
        // to_split_org is cleared only when its id is in the set.
        if (orgIdSet.contains(dy.getLong("to_split_org.id"))) {
            this.getModel().setValue("to_split_org", null);
        }
    }

    /**
     * 获取已拆分和合并的组织
     *
     * @param billDy
     * @return
     */
    public Set<Long> getSplitAndMergeOrgList(DynamicObject billDy, boolean flag) {

        // Collects org ids to exclude from a picker: the to-split org and targets of every other
        // split entry on the bill, plus the target and sources of every merge entry, followed by
        // the flag-dependent part.
        DynamicObjectCollection splitCol = billDy.getDynamicObjectCollection("entryentity_split");
        Long splitOriginId = this.getLongValue("split_origin_id");
        Set<Long> orgSet = new HashSet<>(16);
        for (DynamicObject dy : splitCol) {
            // The split entry being edited, matched by split_origin_id, is skipped so its own orgs
            // are not excluded by their saved values. For a new split, nothing is skipped.
            if (!(splitOriginId != null && splitOriginId.longValue() == dy.getLong("split_origin_id"))) {
				orgSet.add(dy.getLong("to_split_org.id"));
				dy.getDynamicObjectCollection("split_target_org")
						.forEach(targetDy -> orgSet.add(targetDy.getLong("fbasedataid.id")));
			}

        }
        billDy.getDynamicObjectCollection("entryentity_merge").forEach(mergeDy -> {
            orgSet.add(mergeDy.getLong("merge_target_org.id"));
            mergeDy.getDynamicObjectCollection("to_merge_org")
                    .forEach(targetDy -> orgSet.add(targetDy.getLong("fbasedataid.id")));
        });

        // The current to-split and target values are read from the sub-form, not from the bill.
        // Example: other split 100→{201}, merge {301}→300, flag true, current 150 gives {100, 201,
        // 300, 301, 150}.
        DynamicObject splitDy = this.getModel().getDataEntity();
        Long currentSplitId = splitDy.getLong("to_split_org.id");
        // flag为true时排除当前拆分组织；否则仅当当前拆分组织在本单停用时排除
        if (flag) {
        	orgSet.add(currentSplitId);
        } else {
        	DynamicObjectCollection targetOrgCol = splitDy.getDynamicObjectCollection("split_target_org");
			targetOrgCol.forEach(org -> orgSet.add(org.getLong("fbasedataid.id")));
			// 排除停用组织
			orgSet.addAll(billDy.getDynamicObjectCollection("entryentity_disable").stream()
					.map(dy -> (dy.getLong("disable_adminorg.id"))).collect(Collectors.toSet()));
        	// With flag false, the current to-split org is excluded only when its change type
        	// (unsaved overlay included) is DISABLE. Otherwise it is removed from the set even if
        	// another entry added it.
        	Long changeTypeId = getChangeTypeId(billDy, currentSplitId, Collections.singletonList("entryentity_disable"));
			if (changeTypeId != null && changeTypeId.equals(ChangeTypeEnum.DISABLE.getId())) {
				orgSet.add(currentSplitId);
			} else {
				orgSet.remove(currentSplitId);
			}
        }
        return orgSet;
    }

	/**
	 * Returns the change type id of an org against the given entries, with unsaved changes
	 * overlaid. Org id 0 returns null without any lookup, as does an empty change type id.
	 */
	private Long getChangeTypeId(DynamicObject billDy, Long orgId, List<String> list) {

		if (orgId == 0) {
			return null;
		}
		// The final true is the same flag getChangeTypeName passes when it asks for a change type
		// name.
		OrgCubeTreeNode node = AdminOrgBatchChartBaseHelper.buildOrgCube(billDy, orgId, null, list, true);
		Map<Long, OrgCubeTreeNode> map = new HashMap<>(1);
		map.put(orgId, node);
		fillUnSaveChangeType(map, billDy.getLong("id"), true);
		return HRStringUtils.isEmpty(node.getChangeTypeId()) ? null : Long.valueOf(node.getChangeTypeId());
	}

    private String getChangeTypeName(DynamicObject billDy, long orgId) {
        // Only info and parent changes count here. The result is the change type name after the
        // unsaved overlay, so a pending row with mergesplitstatus "1" yields an empty name.
        List<String> list = Arrays.asList("entryentity_info", "entryentity_parent");
        OrgCubeTreeNode node = AdminOrgBatchChartBaseHelper.buildOrgCube(billDy, orgId, null, list, true);
        Map<Long, OrgCubeTreeNode> map = new HashMap<>(1);
        map.put(orgId, node);
        fillUnSaveChangeType(map, billDy.getLong("id"), true);
        return node.getChangeType();
    }

    /**
     * 构建数据
     *
     * @param toSplit 拆分到组织,如果未选择那么该字段为空
     * @param splitTargetOrgList 拆分到组织调整范围（拆分出来的所有组织）
     * @return
     */
    private Map<String, Object> buildData(OrgCubeTreeNode toSplit, List<OrgCubeTreeNode> splitTargetOrgList) {

        // Payload for an "init" push: the to-split node, the target list, and the change type
        // vocabulary from AdminOrgMagicHelper.
        Map<String, Object> map = new HashMap<>(2);
        map.put("toSplitOrg", toSplit);
        map.put("splitTargetOrgList", splitTargetOrgList);
        // The combined list holds the same node objects as the map, so setOrgInfo decorates the
        // nodes in the payload directly. An empty list skips setOrgInfo, for example a new split
        // with no preset org.
        List<OrgCubeTreeNode> list = new ArrayList<>(splitTargetOrgList.size() + 1);
        list.addAll(splitTargetOrgList);
        if (toSplit != null) {
            list.add(toSplit);
        }

        if (!CollectionUtils.isEmpty(list)) {
            AdminOrgMagicHelper.setOrgInfo(list, this.getModifyTime());
        }
        map.put("changeTypeVo", AdminOrgMagicHelper.getOrgChangeTypeVo());
        return map;
    }

    /**
     * The parent bill's modifytime is passed to setOrgInfo with each node decoration.
     */
    private Date getModifyTime() {

        return this.getView().getParentView().getModel().getDataEntity().getDate("modifytime");
    }

    /**
     * Used for nodes pushed without setOrgInfo: manager name and image are blanked, and
     * eventStatus is always "update".
     */
    private void setDataCustomControl(OrgCubeTreeNode splitNode, String eventName) {
        splitNode.setManagerName("");
        splitNode.setManagerImg("");
        setCustomControl(splitNode, "update", eventName);
    }

    private void setDataForCustomControl(Object obj, String eventStatus, String eventName) {

        // Only a single node is decorated here; maps from buildData were already decorated inside
        // buildData.
        if (obj instanceof OrgCubeTreeNode) {
            List<OrgCubeTreeNode> list = new ArrayList<>(1);
            list.add((OrgCubeTreeNode) obj);
            AdminOrgMagicHelper.setOrgInfo(list, this.getModifyTime());
        }
        setCustomControl(obj, eventStatus, eventName);
    }

    /**
     * Wraps every push to the chart control in one envelope with code "200", an empty
     * errorMessage, the current time in milliseconds, the event name and status, and the helper's
     * view status.
     */
    private void setCustomControl(Object obj, String eventStatus, String eventName) {

        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        Map<String, Object> data = new HashMap<>(8);
        data.put("data", obj);
        data.put("code", "200");
        data.put("errorMessage", "");
        data.put("time", System.currentTimeMillis());
        data.put("eventName", eventName);
        data.put("eventStatus", eventStatus);
        data.put("viewStatus", AdminOrgBatchChartBaseHelper.getViewStatus(this.getView()));
        customcontrol.setData(data);
    }

}
