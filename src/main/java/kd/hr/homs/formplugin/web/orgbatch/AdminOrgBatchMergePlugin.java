/*
 * Drives the merge dialog opened from a batch organization-change bill: the user picks
 * organizations to merge and one target organization, and the dialog keeps the custom chart
 * control and the parent bill's pending change records in step with those choices. beforeBindData
 * fills the fields from show parameters and seeds the page cache. propertyChanged and stopMerge
 * react to edits of the to-be-merged list, while customEvent receives chart actions and opens
 * lists, pickers or confirmations whose answers come back through closedCallBack and
 * confirmCallBack. State is shared through the page cache keys initMergeOrgFlag, originTargetOrg
 * and the two validator keys, and through the parent view's bill entity. On a successful confirm,
 * afterDoOperation saves one merge row per source organization plus one for the target in a
 * transaction, returns a summary map to the parent and closes.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChartBaseHelper;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.AdminOrgBatchBillConstants;
import kd.hr.homs.common.constants.batchchg.ChangeTypeEnum;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.ChgOrgInfoDto;
import kd.hr.homs.common.model.OrgChartChgRequest;
import kd.hr.homs.common.model.OrgCubeTreeNode;

/**
 * @Description 行政组织批量合并页面插件
 */
public final class AdminOrgBatchMergePlugin extends AdminOrgBatchChartBasePlugin implements AdminOrgBatchBillConstants, BeforeF7SelectListener {
	/**
	 * There are two start modes. When newMerge is absent or "true", a fresh merge starts and the
	 * chart is filled straight from the queried names with no target. Otherwise an existing merge
	 * is edited: the target, the original target id and the validator keys are restored, and
	 * initMergeOrgFlag is set so later edits of the list are tracked.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		initData(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String newMerge = (String) formShowParameter.getCustomParam("newMerge");
		if (HRStringUtils.isEmpty(newMerge) || HRStringUtils.equals("true", newMerge)) {
			List<Long> toBeMergeOrgId = (List<Long>) formShowParameter.getCustomParam("tobemergeorg");
			if (!CollectionUtils.isEmpty(toBeMergeOrgId)) {
				// initMergeOrgFlag is not set on this path, so propertyChanged skips its record
				// cleanup and chart refresh for this assignment if a change event is raised.
				this.getModel().setValue("tobemergeorg", toBeMergeOrgId.toArray(new Object[0]));
				//处理待合并组织数据
				DynamicObject[] query = AdminOrgBatchChartBaseHelper.HAOS_ADMINORGDETAIL_HELPER.query("id,name",
						new QFilter[]{new QFilter("id", "in", toBeMergeOrgId)});
				// Only ids arrive in the show parameters, so the names are read from
				// haos_adminorgdetail by id. The chart is initialised with a null target, and an
				// absent list gives an empty chart.
				AdminOrgBatchChartBaseHelper.initOrgMerge(Arrays.stream(query).collect(Collectors.toList()), null, this.getView(), "merge");
			} else {
				AdminOrgBatchChartBaseHelper.initOrgMerge(new ArrayList<>(), null, this.getView(), "merge");
			}
			// Values set from parameters are marked as unchanged so they do not count as user
			// edits of the dialog.
			this.getModel().setDataChanged(false);
			return ;
		}
		// The flag is set before tobemergeorg is assigned, so a change event from that assignment
		// runs propertyChanged's handling. Because the old value is empty at this point, that
		// handling only redraws the chart.
		this.getView().getPageCache().put("initMergeOrgFlag", "true");
		Object mergeTargetOrgId = formShowParameter.getCustomParam("targetorg");
		// The target id may arrive as any object type, so it is converted through its string form.
		if (mergeTargetOrgId != null) {this.getModel().setValue("targetorg", Long.valueOf(mergeTargetOrgId.toString()));}
		List<Long> toBeMergeOrgId = (List<Long>) formShowParameter.getCustomParam("tobemergeorg");
		if (!CollectionUtils.isEmpty(toBeMergeOrgId)) {
			this.getModel().setValue("tobemergeorg", toBeMergeOrgId.toArray(new Object[0]));
		}
		//处理待合并组织数据
		this.initOrgMerge(this.getModel().getDataEntity().getDynamicObjectCollection("tobemergeorg"), "merge");
		// Kept in the page cache as a string. excludeOrgSet, validate, afterDoOperation and
		// setReturnData read it to skip, check or replace the merge record being edited.
		Object originTargetOrg = formShowParameter.getCustomParam("originTargetOrg");
		if (originTargetOrg != null) {
			this.getView().getPageCache().put("originTargetOrg", String.valueOf(originTargetOrg));
		}
		this.getModel().setDataChanged(false);

		// The validator keys are copied into the cache so that the later disable-list opening and
		// the confirm operation can pass them on.
		this.getView().getPageCache().put("OP_VALIDATOR_BILL_ORG_DISABLE_KEY",
			(String) formShowParameter.getCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
		this.getView().getPageCache().put("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY",
			(String) formShowParameter.getCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
	}

	/**
	 * Reacts to tobemergeorg only while initMergeOrgFlag is "true". stopMerge sets the flag to
	 * "false" before its own assignment, and beforeF7Select sets it back to "true" when the picker
	 * opens.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String fieldKey = e.getProperty().getName();
		//只有设置了initMergeOrgFlag标识时才处理待合并组织的变化
		if(HRStringUtils.equals(fieldKey, "tobemergeorg")) {
			String initMergeOrgFlag = this.getView().getPageCache().get("initMergeOrgFlag");
			if(HRStringUtils.equals("true", initMergeOrgFlag)) {
				// A null new value is treated as an empty list, so clearing the field deletes
				// records for every old id.
				MulBasedataDynamicObjectCollection newValue = (MulBasedataDynamicObjectCollection) e.getChangeSet()[0].getNewValue();
				Set<Long> newValueIdSet = Optional.ofNullable(newValue).orElseGet(MulBasedataDynamicObjectCollection::new)
						.stream().map(value -> value.getLong("fbasedataid.id")).collect(Collectors.toSet());
				MulBasedataDynamicObjectCollection oldValue = (MulBasedataDynamicObjectCollection) e.getChangeSet()[0].getOldValue();
				// Example: old ids {1,2,3} and new ids {2,4} give oldValueIdSet {1,3}. Ids present
				// in both lists are left alone, and nothing is deleted when the old value is
				// empty.
				if (!CollectionUtils.isEmpty(oldValue)) {
					//如果原值中有的组织id存在于NewValue，则不需要处理，只需要删除OldValue中在NewValue中不存在的组织即可
					Set<Long> oldValueIdSet = oldValue.stream().map(value -> value.getLong("fbasedataid.id"))
							.filter(id -> !newValueIdSet.contains(id)).collect(Collectors.toSet());
					// The bill id and its disable entries are read from the parent view's model,
					// not from this dialog.
					Long billId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
					DynamicObject parentDataEntity = this.getView().getParentView().getModel().getDataEntity(true);
					DynamicObjectCollection disableEntries = parentDataEntity.getDynamicObjectCollection("entryentity_disable");
					Set<Long> stopOrgIdSet = disableEntries.stream().map(temp -> temp.getLong("disable_adminorg.id")).collect(Collectors.toSet());
					if(!HRObjectUtils.isEmpty(stopOrgIdSet)) {
						//必须有存在停用记录的数据才走该逻辑
						Set<Long> needPartOldValueIdSet = oldValueIdSet.stream().filter(temp -> stopOrgIdSet.contains(temp)).collect(Collectors.toSet());
						// Continuing the example, if 3 has a disable entry, the set with disable
						// entries is {3} and the other set is {1}. Id 1 goes to deleteUnSaveEntity
						// and id 3 goes only to deleteTobeAddEntity, as the comment above states.
						Set<Long> needAllOldValueIdSet = oldValueIdSet.stream().filter(temp -> !stopOrgIdSet.contains(temp)).collect(Collectors.toSet());
						//有停用记录的组织只删除待新增记录，其他的全部删除
						AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, needAllOldValueIdSet);
						AdminOrgBatchChartBaseHelper.deleteTobeAddEntity(billId, needPartOldValueIdSet);
					} else {
						// With no disable entries on the bill, every removed id is passed to
						// deleteUnSaveEntity.
						AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, oldValueIdSet);
					}
				}
				// The chart is redrawn with the whole new list under the event name "merge",
				// whether or not anything was deleted.
				this.initOrgMerge(newValue, "merge");
			}
		}
	}

	/**
	 * Converts multi-basedata rows into empty haos_adminorgdetail objects that carry only an id
	 * and a name, read through the fbasedataid reference. It then hands them, with the current
	 * target, to the helper's initOrgMerge under the given event name. A null collection yields an
	 * empty list.
	 */
	private void initOrgMerge(DynamicObjectCollection newValue, String eventName) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
		List<DynamicObject> list = Optional.ofNullable(newValue).orElseGet(MulBasedataDynamicObjectCollection::new)
				.stream().map(value -> {
			DynamicObject org = helper.generateEmptyDynamicObject();
			org.set("id", value.getLong("fbasedataid.id"));
			org.set("name", value.getString("fbasedataid.name"));
			return org;
		}).collect(Collectors.toList());
		DynamicObject targetOrg = this.getModel().getDataEntity().getDynamicObject("targetorg");
		//回填待合并组织数据
		AdminOrgBatchChartBaseHelper.initOrgMerge(list, targetOrg, this.getView(), eventName);
	}

	/**
	 * Dispatches events from the custom control customcontrolap and ignores other keys. The event
	 * arguments are JSON parsed into an OrgChartChgRequest, and a null request or null org list
	 * becomes an empty list.
	 */
	public void customEvent(CustomEventArgs evt) {
		String key = evt.getKey();
		if ("customcontrolap".equals(key)) {
			String eventName = evt.getEventName();
			OrgChartChgRequest request = JSONObject.parseObject(evt.getEventArgs(), OrgChartChgRequest.class);
			List<ChgOrgInfoDto> orgList = Optional.ofNullable(request).map(OrgChartChgRequest::getOrgList).orElseGet(ArrayList::new);
			Set<Long> orgIdSet = orgList.stream().map(ChgOrgInfoDto::getOrgId).collect(Collectors.toSet());
			DynamicObject parentDataEntity = this.getView().getParentView().getModel().getDataEntity(true);
			switch (eventName) {
				case "disable_edit_merge":
					// Opens the disable list in mode "4" with callback id disable_after_merge, so
					// its result is handled by closedCallBack.
					AdminOrgBatchChartBaseHelper.openChartList("homs_chartdisablelist", "disable_after_merge",
							orgList, parentDataEntity, this.getPluginName(), this.getView(), "4");
					break;
				case "disable_after_merge":
				case "reserved_after_merge":
					// Only the first organization in the request is checked for an existing change
					// type on the parent bill.
					DynamicObject orgChangeType = AdminOrgBatchChartBaseHelper.getOrgChangeType(parentDataEntity,
							orgList.get(0).getOrgId());
					if(orgChangeType == null) {
						//说明没有相关记录进行，可以进行停用和保留操作
						FormShowParameter showParameter = this.getView().getFormShowParameter();
						//传递停用校验参数
						showParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY",
							this.getView().getPageCache().get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
						// The validator keys cached in beforeBindData are set on this dialog's
						// show parameters before the disable list opens in mode "1".
						showParameter.setCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY",
							this.getView().getPageCache().get("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
						AdminOrgBatchChartBaseHelper.openChartList("homs_chartdisablelist", "disable_after_merge",
								orgList, parentDataEntity, this.getPluginName(), this.getView(), "1");
						break;
					}
					// When a change type already exists, the org list is serialized into the
					// confirmation's custom value and the event name becomes the callback id. On
					// Yes, confirmCallBack parses the list back and either reopens the disable
					// list or records a reservation.
					String param = JSONObject.toJSONString(orgList);
					ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(eventName, this);
					String description = ResManager.loadKDString("此操作需撤销该组织的“%s”记录，请确认。", "AdminOrgBatchMergePlugin_0",
							"odc-homs-formplugin", orgChangeType.getString("name"));
					this.getView().showConfirm(description, null, MessageBoxOptions.OKCancel, null, confirmCallBackListener, null, param);
					break;
				case "stop_merge":
					// For a non-target organization that already has a disable entry, the user
					// gets three answers: No keeps the disable record, Yes also removes it, and
					// Cancel does nothing. The whole request is the custom value. In every other
					// case stopMerge runs at once without touching disable records.
					if (!request.isTargetOrg() && existStopOrg(orgList.get(0).getOrgId())) {
						Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(16);
						btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("不删除", "AdminOrgBatchMergePlugin_2", "odc-homs-formplugin"));
						btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("删除", "AdminOrgBatchMergePlugin_3", "odc-homs-formplugin"));
						ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(eventName, this);
						String des = ResManager.loadKDString("撤销调整后，是否需要同时删除组织停用记录？", "AdminOrgBatchMergePlugin_1", "odc-homs-formplugin");
						this.getView().showConfirm(des, null, MessageBoxOptions.YesNoCancel, ConfirmTypes.Save, callBackListener, btnNameMaps,
								JSONObject.toJSONString(request));
					} else {
						this.stopMerge(request, false);
					}
					break;
				case "merge_undo_adjustment":
					super.undoAdjustment(orgIdSet);
					break;
				case "exist_org_f7":
					this.existOrgF7(parentDataEntity);
					break;
				default:
					// Unmatched event names go to the base class handler, together with the parsed
					// org list.
					this.commonCustomEvent(eventName, orgList, this);
			}
		}
	}

	/**
	 * A null id returns false without reading the parent bill.
	 */
	private boolean existStopOrg(Long orgId) {
		if (orgId != null) {
			DynamicObject parentDataEntity = this.getView().getParentView().getModel().getDataEntity(true);
			return AdminOrgBatchChartBaseHelper.existStopOrg(parentDataEntity, orgId);
		}
		return false;
	}

	/**
	 * Opens a single-select list for choosing an existing target organization. It starts from
	 * organizations added on the bill (newOrgSet) and disabled ones (excludeOrgSet), then adjusts
	 * both with the bill's unsaved and deleted records. Finally it adds every organization already
	 * used by other merges or splits to the exclusions.
	 */
	private void existOrgF7(DynamicObject parentDataEntity) {
		Long dutyOrgId = parentDataEntity.getDynamicObject("org").getLong("id");
		DynamicObjectCollection add = parentDataEntity.getDynamicObjectCollection("entryentity_add");
		DynamicObjectCollection disable = parentDataEntity.getDynamicObjectCollection("entryentity_disable");
		Set<Long> newOrgSet = add.stream().map(entry -> entry.getLong("add_adminorg")).collect(Collectors.toSet());
		Set<Long> excludeOrgSet = disable.stream().map(entry -> entry.getLong("disable_adminorg.id")).collect(Collectors.toSet());

		DynamicObject[] unSaveAndDeleteData = AdminOrgBatchChartBaseHelper.getUnSaveAndDeleteData(parentDataEntity.getLong("id"),
				"adminorg.id,name,changetype.id,mergesplitstatus");
		// Records are applied in order. A disable-type record adds its organization to the
		// exclusions, and any other type removes it, so a later record for the same organization
		// overrides an earlier one. A record with mergesplitstatus "1" also drops its organization
		// from newOrgSet. For example, org 7 in entryentity_disable that has an unsaved
		// non-disable record is no longer excluded.
		for (DynamicObject data : unSaveAndDeleteData) {
			if (data.getLong("changetype.id") == ChangeTypeEnum.DISABLE.getId()) {
				excludeOrgSet.add(data.getLong("adminorg.id"));
			} else {
				excludeOrgSet.removeIf(id -> id == data.getLong("adminorg.id"));
			}
			if (HRStringUtils.equals("1", data.getString("mergesplitstatus"))) {
				newOrgSet.removeIf(id -> id == data.getLong("adminorg.id"));
			}
		}
		//已在合并、拆分中使用的组织也排除
		excludeOrgSet.addAll(this.excludeOrgSet(parentDataEntity));
		//生效日期，表头值
		Date effectDate = (Date) this.getView().getParentView().getModel().getValue("effdt");
		ListShowParameter toShowParameter = AdminOrgBatchChartBaseHelper.getListShowParameter(newOrgSet, excludeOrgSet, dutyOrgId, effectDate);
		// The close callback id exist_org_f7 routes the chosen row to setTargetOrgWithExistOrg.
		toShowParameter.setCloseCallBack(new CloseCallBack(this, "exist_org_f7"));
		toShowParameter.setMultiSelect(false);
		// The custom picker parameters come from the homs_orgbatchchgbill view, which OrgChgUtil
		// locates from this view.
		AdminOrgBatchChgHelper.setParentF7CustomParams(OrgChgUtil.getView(getView(), "homs_orgbatchchgbill"), toShowParameter);
		this.getView().showForm(toShowParameter);
	}

	/**
	 * Collects every organization named in the bill's merge entries (target and sources) and split
	 * entries (source and targets). The merge entry whose merge_origin_id equals the cached
	 * originTargetOrg is skipped, so a merge being edited does not block its own organizations.
	 * With no cached value, nothing is skipped.
	 */
	private Set<Long> excludeOrgSet(DynamicObject billDy) {
		DynamicObjectCollection mergeCol = billDy.getDynamicObjectCollection("entryentity_merge");
		String oldTargetOrgId = this.getView().getPageCache().get("originTargetOrg");
		Long oldMergeTargetOrgId = HRStringUtils.isEmpty(oldTargetOrgId) ? null : Long.parseLong(oldTargetOrgId);
		Set<Long> orgSet = new HashSet<>(16);
		for (DynamicObject dy : mergeCol) {
			if (oldMergeTargetOrgId != null && oldMergeTargetOrgId == dy.getLong("merge_origin_id")) {
				continue;
			}
			orgSet.add(dy.getLong("merge_target_org.id"));
			dy.getDynamicObjectCollection("to_merge_org").forEach(targetDy -> orgSet.add(targetDy.getLong("fbasedataid.id")));
		}

		billDy.getDynamicObjectCollection("entryentity_split").forEach(splitDy -> {
			orgSet.add(splitDy.getLong("to_split_org.id"));
			splitDy.getDynamicObjectCollection("split_target_org").forEach(targetDy -> orgSet.add(targetDy.getLong("fbasedataid.id")));
		});
		return orgSet;
	}

	/**
	 * Removes organizations from the merge in answer to the chart's stop_merge action. For the
	 * target, the ids go to delAddMaster and the target field is cleared; otherwise the ids are
	 * taken out of tobemergeorg. In both cases the ids then go to deleteTobeAddEntity, and the
	 * chart is told which node to update. A null request does nothing.
	 */
	private void stopMerge(OrgChartChgRequest request, boolean deleteStop) {
		if (request == null) {return;}
		DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
		long billId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
		List<ChgOrgInfoDto> orgList = Optional.of(request).map(OrgChartChgRequest::getOrgList).orElseGet(ArrayList::new);
		Set<Long> orgIdSet = orgList.stream().map(ChgOrgInfoDto::getOrgId).collect(Collectors.toSet());
		//targetOrg表示目标组织，不是目标停用组织
		if (request.isTargetOrg()) {
			AdminOrgBatchChartBaseHelper.delAddMaster(billId, orgIdSet, false);
			this.getView().getModel().setValue("targetorg", null);
		} else {
			DynamicObjectCollection toBeMergeOrg = dataEntity.getDynamicObjectCollection("tobemergeorg");
			//删除页面合并组织中选择的组织
			boolean removeIf = toBeMergeOrg.removeIf(org -> orgIdSet.contains(org.getDynamicObject("fbasedataid").getLong("id")));
			if (removeIf) {
				// The flag is set to "false" first, so the setValue below does not make
				// propertyChanged delete records for the removed ids; this method handles those
				// itself. The flag stays "false" until beforeF7Select runs again.
				this.getView().getPageCache().put("initMergeOrgFlag", "false");
				this.getModel().setValue("tobemergeorg", toBeMergeOrg);
				this.getView().updateView("tobemergeorg");
			}
		}
		if (deleteStop) {
			// Yes also drops a disable made in this dialog, with its cached boid; No keeps both.
			AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, orgIdSet);
			for (DynamicObject org : OrgRepository.getInstance().loadByPks(orgIdSet)) {
				AdminOrgBatchChgHelper.removeDisableOrgIdFromPageCache(org.getLong("boid"), getView());
			}
		}
		//删除相关组织的待新增记录
		AdminOrgBatchChartBaseHelper.deleteTobeAddEntity(billId, orgIdSet);
		// deleteStop is true only when the user answered Yes in the confirmation raised from
		// customEvent. In that case the first organization is passed to addToDeleteData.
		if (!request.isTargetOrg() && deleteStop && existStopOrg(orgList.get(0).getOrgId())) {
			AdminOrgBatchChartBaseHelper.addToDeleteData(billId, orgList.get(0).getOrgId());
		}
		//只取第一个组织
		OrgCubeTreeNode orgCubeTreeNode = orgIdSet.stream().map(orgId -> new OrgCubeTreeNode(orgId.toString(), null))
				.findFirst().orElseGet(() -> new OrgCubeTreeNode("0", null));
		// Only the first id of the set is sent, and an empty set sends a node with id "0". The ids
		// are held in a HashSet, so with several ids the one sent is not determined by request
		// order.
		this.setCustomData("stop_merge", orgCubeTreeNode);
	}

	/**
	 * Routes the results of dialogs opened from this page by their action id.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		switch (actionId){
			case "select_type":
				//添加组织弹窗
				BillShowParameter billShowParameter = AdminOrgBatchChartBaseHelper.openAddOrgPage(this.getView().getParentView(), this.getPluginName(), closedCallBackEvent, "1");
				this.getView().showForm(billShowParameter);
				break;
			case "add_org":
				//目标组织
				Object data = closedCallBackEvent.getReturnData();
				// The new organization comes back as a string map with orgId and name. It becomes
				// the target and a chart node marked with the ADD change type. Any other return
				// type is ignored.
				if (data instanceof Map) {
					Map<String, String> map = (Map<String, String>) data;
					OrgCubeTreeNode node = new OrgCubeTreeNode(map.get("orgId"), map.get("name"));
					node.setChangeType(ChangeTypeEnum.ADD.getNumber());
					//回填目标组织
					this.getModel().setValue("targetorg", map.get("orgId"));
					this.setCustomData("add_org", node);
				}
				break;
			case "entryentity_parent" :
				// The parent-change and info-change results share parentAndInfoClosedBack and
				// differ only in prefix and chart event name.
				this.parentAndInfoClosedBack(closedCallBackEvent, "parent", "merge_parent_chg");
				break;
			case "add_orgInfo" :
				this.parentAndInfoClosedBack(closedCallBackEvent, "info", "info_chg");
				break;
			case "disable_after_merge":
				DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) closedCallBackEvent.getReturnData();
				if (!CollectionUtils.isEmpty(dynamicObjects)) {
					// Every selected organization goes to deleteUnSaveEntity. The disable record,
					// the chart node and the cached boid, however, are all taken from the first
					// row only.
					Set<Long> orgIdSet = dynamicObjects.stream().map(entry -> entry.getLong("adminorg.id")).collect(Collectors.toSet());
					Long billId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
					//删除未保存的组织记录
					AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, orgIdSet);
					// As on reserve, a change the org has on the bill is revoked at confirm.
					Long orgId = dynamicObjects.get(0).getLong("adminorg.id");
					if (AdminOrgBatchChartBaseHelper.getOrgChangeType(this.getView().getParentView().getModel().getDataEntity(true), orgId) != null) {
						AdminOrgBatchChartBaseHelper.addToDeleteData(billId, orgId);
					}
					//构建停用记录数据
					AdminOrgBatchChartBaseHelper.buildDisableEntityDy(dynamicObjects.get(0), billId);
					DynamicObject org = dynamicObjects.stream().map(value -> value.getDynamicObject("adminorg")).findFirst().orElse(null);
					setSingleTreeNode(org, "disable_after_merge");
					//缓存boid
					Long boId = dynamicObjects.get(0).getDynamicObject("adminorg").getLong("boid");
					// The boid cached here is what reservedAfterMerge later removes with
					// removeDisableOrgIdFromPageCache.
					AdminOrgBatchChgHelper.addDisableOrgIdIntoPageCache(boId, getView());
				}
				break;
			case "exist_org_f7" :
				this.setTargetOrgWithExistOrg(closedCallBackEvent);
				break;
			default:
				break;
		}
	}

	/**
	 * Takes the first selected row of the existing-organization list and builds an id-and-name
	 * haos_adminorgdetail object. That object becomes the target and is sent to the chart as a
	 * single node under exist_org_f7. A null or empty selection leaves the target unchanged.
	 */
	private void setTargetOrgWithExistOrg(ClosedCallBackEvent closedCallBackEvent) {
		ListSelectedRowCollection selectRowColl = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
		if (selectRowColl != null && !selectRowColl.isEmpty()){
			ListSelectedRow listSelectedRow = selectRowColl.get(0);
			long orgId = Long.parseLong(listSelectedRow.getPrimaryKeyValue().toString());
			HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
			DynamicObject targetOrg = helper.generateEmptyDynamicObject(); // 创建空动态对象
			targetOrg.set("id", orgId);
			targetOrg.set("name", listSelectedRow.getName());
			this.getModel().setValue("targetorg", targetOrg);
			this.setSingleTreeNode(targetOrg, "exist_org_f7");
		}
	}

	/**
	 * A null organization does nothing. Otherwise the helper builds nodes against the parent view,
	 * and only the first node is sent to the chart.
	 */
	private void setSingleTreeNode(DynamicObject org, String eventName) {
		if (org == null) {return;}
		List<OrgCubeTreeNode> orgNodes = AdminOrgBatchChartBaseHelper.getOrgNodes(Collections.singletonList(org), this.getView().getParentView());
		this.setCustomData(eventName, orgNodes.get(0));
	}

	/**
	 * The returned data may be a map or a DynamicObject, each converted by the matching
	 * buildClosedBackNode overload. Anything else, including null, is ignored.
	 */
	private void parentAndInfoClosedBack(ClosedCallBackEvent closedCallBackEvent, String prefix, String eventName) {
		Object data = closedCallBackEvent.getReturnData();
		if (data instanceof Map) {
			OrgCubeTreeNode node = this.buildClosedBackNode((Map<String, Object>) data, prefix);
			this.setCustomData(eventName, node);
		} else if (data instanceof DynamicObject) {
			OrgCubeTreeNode node = this.buildClosedBackNode((DynamicObject) data, prefix);
			this.setCustomData(eventName, node);
		}
	}

	/**
	 * Every chart update goes through this method. The payload always carries eventStatus
	 * "update", code "200", an empty errorMessage and the current time as dataTime, alongside the
	 * node and the event name.
	 */
	private void setCustomData(String eventName, OrgCubeTreeNode node) {
		Map<String, Object> customData = new HashMap<>();
		customData.put("data", node);
		customData.put("eventName", eventName);
		customData.put("eventStatus", "update");
		customData.put("code", "200");
		customData.put("errorMessage", "");
		customData.put("dataTime", new Date());
		CustomControl customcontrol = this.getView().getControl("customcontrolap");
		customcontrol.setData(customData);
	}

	/**
	 * Registers this plugin as the picker listener of tobemergeorg so that beforeF7Select can
	 * filter the choices.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		MulBasedataEdit mulBasedataEdit = (MulBasedataEdit) this.getControl("tobemergeorg");
		mulBasedataEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		super.beforeF7Select(beforeF7SelectEvent);
		Object source = beforeF7SelectEvent.getSource();
		if (source instanceof MulBasedataEdit) {
			MulBasedataEdit mulBasedataEdit = (MulBasedataEdit) source;
			String name = mulBasedataEdit.getKey();
			if (HRStringUtils.equals(name, "tobemergeorg")) {
				this.getView().getPageCache().put("initMergeOrgFlag", "true");
				DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity(true);
				long orgId = dataEntity.getLong("org.id");
				Set<Long> excludeOrgIdSet = this.getExcludeOrgIdSet(dataEntity);
				// Organizations already used in merges or splits are excluded, and the not-in
				// filter is added only when that set is non-empty. The base-data filter built for
				// the bill's org is always added.
				if (!CollectionUtils.isEmpty(excludeOrgIdSet)) {
					QFilter excludeOrgFilter = new QFilter("id", "not in", excludeOrgIdSet);
					beforeF7SelectEvent.getCustomQFilters().add(excludeOrgFilter);
				}
				QFilter baseDataFilter = BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail", Collections.singletonList(orgId));
				beforeF7SelectEvent.getCustomQFilters().add(baseDataFilter);
			}
		}
	}

	/**
	 * 获取不需要在F7框中选择的行政组织id
	 *
	 * @param dataEntity 批量调整单据数据
	 * @return Long集合
	 */
	private Set<Long> getExcludeOrgIdSet(DynamicObject dataEntity) {
		//合并分录
		DynamicObjectCollection merge = dataEntity.getDynamicObjectCollection("entryentity_merge");
		//需要排除的组织
		Set<Long> excludeOrgIdSet = new HashSet<>();
		// Collects the same organizations as excludeOrgSet, but reads originTargetOrg from the
		// show parameters instead of the page cache and tolerates null target or source
		// references.
		Object originTargetOrg = this.getView().getFormShowParameter().getCustomParam("originTargetOrg");
		merge.forEach(entry -> {
			// 跳过原目标组织对应的合并记录
			if (originTargetOrg == null || entry.getLong("merge_origin_id") != Long.parseLong(originTargetOrg.toString())) {
				DynamicObjectCollection toMergeOrg = entry.getDynamicObjectCollection("to_merge_org");
				DynamicObject targetOrg = entry.getDynamicObject("merge_target_org");
				if (targetOrg != null) {excludeOrgIdSet.add(targetOrg.getLong("id"));}

				if (!CollectionUtils.isEmpty(toMergeOrg)) {
					excludeOrgIdSet.addAll(toMergeOrg.stream().map(org -> org.getDynamicObject("fbasedataid").getLong("id"))
							.collect(Collectors.toSet()));
				}
			}
		});

		DynamicObjectCollection split = dataEntity.getDynamicObjectCollection("entryentity_split");
		split.forEach(entry -> {
			DynamicObjectCollection splitTargetOrg = entry.getDynamicObjectCollection("split_target_org");
			DynamicObject toSplitOrg = entry.getDynamicObject("to_split_org");
			if (toSplitOrg != null) {excludeOrgIdSet.add(toSplitOrg.getLong("id"));}

			if (!CollectionUtils.isEmpty(splitTargetOrg)) {
				excludeOrgIdSet.addAll(splitTargetOrg.stream()
						.map(org -> org.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet()));
			}
		});
		return excludeOrgIdSet;
	}

	/**
	 * stop_merge is handled before the generic Yes check because its dialog has three answers. Yes
	 * and No both run stopMerge, with deleteStop true only for Yes, and Cancel does nothing. Every
	 * other callback goes ahead only on Yes.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		int result = messageBoxClosedEvent.getResult().getValue();
		if ("stop_merge".equals(messageBoxClosedEvent.getCallBackId())) {
			if (result != MessageBoxResult.Cancel.getValue()) {
				this.stopMerge(JSONObject.parseObject(messageBoxClosedEvent.getCustomVaule(), OrgChartChgRequest.class),
						result == MessageBoxResult.Yes.getValue());
			}
			return ;
		}
		if (result != MessageBoxResult.Yes.getValue()) {return;}
		switch (messageBoxClosedEvent.getCallBackId()) {
			case "disable_after_merge":
				List<ChgOrgInfoDto> orgList = JSONObject.parseArray(messageBoxClosedEvent.getCustomVaule(),
						ChgOrgInfoDto.class);
				// The org list serialized by customEvent is parsed back, and the disable list is
				// reopened in mode "1".
				AdminOrgBatchChartBaseHelper.openChartList("homs_chartdisablelist", "disable_after_merge",
						orgList, this.getView().getParentView().getModel().getDataEntity(), this.getPluginName(), this.getView(), "1");
				break;
			case "reserved_after_merge":
				this.reservedAfterMerge(messageBoxClosedEvent);
				break;
			case "undoMergeSplit":
				this.undoMergeSplit(messageBoxClosedEvent);
				break;
			default:
				break;
		}
	}

	/**
	 * The target is checked only if it is among the parsed ids, before the base class undoes their
	 * adjustment (which drops the pending ADD record of a target created in this dialog). If it has
	 * an ADD change record on this bill, the target field is cleared; either way, delAddMaster then
	 * runs for all the ids. The chart is always redrawn from the current tobemergeorg list.
	 */
	private void undoMergeSplit(MessageBoxClosedEvent messageBoxClosedEvent) {
		List<Long> orgList = JSONObject.parseArray(messageBoxClosedEvent.getCustomVaule(), Long.class);
		Set<Long> orgIdSet = new HashSet<>(orgList);
		//合并目标组织的id
		DynamicObject targetOrg = this.getModel().getDataEntity().getDynamicObject("targetorg");
		if (targetOrg != null) {
			long targetOrgId = targetOrg.getLong("id");
			if (orgIdSet.contains(targetOrgId)) {
				DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity(true);
				long billId = dataEntity.getLong("id");
				QFilter filter = new QFilter("adminorg.id", "=", targetOrgId)
						.and(new QFilter("changetype.id", "=", ChangeTypeEnum.ADD.getId())
								.and(new QFilter("billid", "=", billId)));
				//判断id是否是新增组织并撤销合并
				boolean isAddOrg = AdminOrgBatchChartBaseHelper.HOMS_BATCHORGENTITY_HELPER.isExists(filter);
				// A target matching an undone id is cleared only when it was added on this bill. A
				// pre-existing organization stays selected as the target.
				if (isAddOrg) {
					this.getModel().setValue("targetorg", null);
				}
				AdminOrgBatchChartBaseHelper.delAddMaster(billId, orgIdSet, false);
			}
		}
		super.undoAdjustmentCallBack(orgList);
		DynamicObjectCollection toBeMergeOrgs = this.getModel().getDataEntity(true).getDynamicObjectCollection("tobemergeorg");
		//回填待合并组织数据
		this.initOrgMerge(toBeMergeOrgs, "merge_undo_adjustment");
	}

	/**
	 * Handles Yes on the reserve confirmation. The ids are loaded to get their boids, their
	 * records go to deleteUnSaveEntity, and the first id goes to addToDeleteData as the
	 * reservation record. If that first id is in tobemergeorg, its chart node is updated; finally
	 * the boids cached at disable time are removed from the page cache.
	 */
	private void reservedAfterMerge(MessageBoxClosedEvent messageBoxClosedEvent) {
		List<ChgOrgInfoDto> orgList = JSONObject.parseArray(messageBoxClosedEvent.getCustomVaule(), ChgOrgInfoDto.class);
		Set<Long> orgIdSet = orgList.stream().map(ChgOrgInfoDto::getOrgId).collect(Collectors.toSet());
		DynamicObject[] orgDys = OrgRepository.getInstance().loadByPks(orgIdSet);
		List<Long> boIds = Arrays.stream(orgDys).map(dy -> dy.getLong("boid")).collect(Collectors.toList());
		Long orgId = orgList.get(0).getOrgId();
		DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity(true);
		long billId = dataEntity.getLong("id");
		AdminOrgBatchChartBaseHelper.deleteUnSaveEntity(billId, orgIdSet);
		//存保留记录
		AdminOrgBatchChartBaseHelper.addToDeleteData(billId, orgId);
		DynamicObjectCollection toBeMergeOrgs = getModel().getDataEntity(true).getDynamicObjectCollection("tobemergeorg");
		//更新页面表格中的组织
		Optional<DynamicObject> disableOrgOptional =
				toBeMergeOrgs.stream().filter(org -> org.getDynamicObject("fbasedataid").getLong("id") == orgId)
						.map(org -> org.getDynamicObject("fbasedataid")).findFirst();
		if (disableOrgOptional.isPresent()) {
			DynamicObject disableOrg = disableOrgOptional.get();
			this.setSingleTreeNode(disableOrg, "reserved_after_merge");
		}
		for (Long boId : boIds) {
			AdminOrgBatchChgHelper.removeDisableOrgIdFromPageCache(boId, getView());
		}
	}

	/**
	 * 合并组织校验
	 *
	 */
	private boolean validate() {
		// The source ids and target id are passed, with the parent bill, to checkMergeOrg. A
		// missing originTargetOrg becomes 0 here, where excludeOrgSet uses null. Every returned
		// message is shown as a tip and makes the result false; a null or empty list means valid.
		DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity(true);
		DynamicObject mergeEntity = this.getModel().getDataEntity(true);
		Set<Long> orgIdSet = mergeEntity.getDynamicObjectCollection("tobemergeorg")
				.stream().map(org -> org.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
		long targetOrgId = mergeEntity.getLong("targetorg.id");
		String oldTargetOrgId = this.getView().getPageCache().get("originTargetOrg");
		Long oldMergeTargetOrgId = HRStringUtils.isEmpty(oldTargetOrgId) ? 0L : Long.parseLong(oldTargetOrgId);
		List<String> result = AdminOrgBatchChartBaseHelper.checkMergeOrg(dataEntity, orgIdSet, targetOrgId, oldMergeTargetOrgId);
		if(!CollectionUtils.isEmpty(result)) {
			result.forEach(item -> {
				this.getView().showTipNotification(item);
			});
			return false;
		}
		return true;
	}

	/**
	 * For the confirm operation, validate runs first and its messages cancel the operation;
	 * otherwise the parent bill id, the newMerge parameter and the two cached validator keys are
	 * put on the operation option as variables.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate source = (FormOperate) args.getSource();
		String operateKey = source.getOperateKey();
		if (HRStringUtils.equals(operateKey, "confirm")) {
			if (!this.validate()) {
				args.setCancel(true);
				return;
			}
			long billId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
			OperateOption option = source.getOption();
			option.setVariableValue("OP_BILL_ID_KEY", String.valueOf(billId));
			option.setVariableValue("newMerge", (String)this.getView().getFormShowParameter().getCustomParam("newMerge"));
			option.setVariableValue("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY",
				this.getView().getPageCache().get("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
			option.setVariableValue("OP_VALIDATOR_BILL_ORG_DISABLE_KEY",
				this.getView().getPageCache().get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
		}
	}

	/**
	 * Runs only after a successful confirm. In one transaction it processes unsaved and deleted
	 * data, deletes this bill's rows whose aftermergeorgid is the original target when editing,
	 * then builds and saves the new merge rows. Any exception marks rollback and is rethrown, so
	 * the dialog closes only when the whole block succeeded.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		if (!(operationResult != null && operationResult.isSuccess())) {return;}
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		long billId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
		if (!HRStringUtils.equals(operateKey, "confirm")) {return;}
		TXHandle txHandle = TX.required();
		try {
			DynamicObject dataEntity = this.getModel().getDataEntity(true);
			DynamicObjectCollection toBeMergeOrgs = dataEntity.getDynamicObjectCollection("tobemergeorg");
			DynamicObject targetOrg = dataEntity.getDynamicObject("targetorg");
			Set<Long> toSaveOrgIdSet = new HashSet<>();
			Set<Long> deleteOrgIdSet = new HashSet<>();
			// Both sets start empty, are passed to the helper, and are later returned to the
			// parent by setReturnData.
			AdminOrgBatchChartBaseHelper.dealUnSaveAndDeleteData(billId, toSaveOrgIdSet, deleteOrgIdSet);
			//编辑场景需要删除originTargetOrg合并记录
			String oldTargetOrgId = this.getView().getPageCache().get("originTargetOrg");
			if (HRStringUtils.isNotEmpty(oldTargetOrgId)) {
				QFilter filter = new QFilter("billid", "=", billId)
						.and(new QFilter("aftermergeorgid", "=", Long.valueOf(oldTargetOrgId)));
				AdminOrgBatchChartBaseHelper.HOMS_BATCHORGENTITY_HELPER.deleteByFilter(filter.toArray());
			}
			// Example: sources A and B with target T give three rows, A (before A, after T), B
			// (before B, after T) and T (before 0, after T). All of them carry the merge change
			// type and mergesplitstatus "2".
			List<DynamicObject> mergeOrgEntryList = toBeMergeOrgs.stream().map(toBeMergeOrg -> {
				DynamicObject entityDy = this.getMergeOrgEntity(dataEntity, billId);
				DynamicObject org = toBeMergeOrg.getDynamicObject("fbasedataid");
				long orgId = org.getLong("id");
				entityDy.set("adminorg", orgId);
				entityDy.set("beforemergeorgid", orgId);
				entityDy.set("aftermergeorgid", targetOrg.getLong("id"));
				return entityDy;
			}).collect(Collectors.toList());
			//目标组织记录
			DynamicObject targetOrgEntity = this.getMergeOrgEntity(dataEntity, billId);
			targetOrgEntity.set("beforemergeorgid", 0L);
			targetOrgEntity.set("aftermergeorgid", targetOrg.getLong("id"));
			targetOrgEntity.set("adminorg", targetOrg.getLong("id"));
			mergeOrgEntryList.add(targetOrgEntity);
			AdminOrgBatchChartBaseHelper.HOMS_BATCHORGENTITY_HELPER.save(mergeOrgEntryList.toArray(new DynamicObject[0]));
			this.setReturnData(dataEntity, toSaveOrgIdSet, deleteOrgIdSet);
		} catch (Exception ex) {
			txHandle.markRollback();
			throw ex;
		} finally {
			txHandle.close();
		}
		// The model is marked unchanged and the view closed only after the transaction has closed
		// without an exception.
		this.getModel().setDataChanged(false);
		this.getView().close();
	}

	/**
	 * 构建合并记录数据实体
	 *
	 * @param dataEntity 表单数据实体
	 * @param billId 单据id
	 * @return DynamicObject对象
	 */
	private DynamicObject getMergeOrgEntity(DynamicObject dataEntity, long billId) {
		// Creates an unsaved batch-org entity filled with the bill id, the merge change type, the
		// dialog's scene, reason and description, index 0, and the org from the dialog entity's
		// org.id. Callers set adminorg and the before and after merge ids.
		DynamicObject entityDy = AdminOrgBatchChartBaseHelper.HOMS_BATCHORGENTITY_HELPER.generateEmptyDynamicObject();
		entityDy.set("billid", billId);
		entityDy.set("changetype", OrgBatchChgBillConstants.CHANGE_TYPE_MERGE);
		entityDy.set("changescene", dataEntity.get("changescene"));
		entityDy.set("changereason", dataEntity.get("changereason"));
		entityDy.set("changedescription", dataEntity.get("changedescription"));
		entityDy.set("mergesplitstatus", "2");
		entityDy.set("index", 0);
		entityDy.set("org", dataEntity.getLong("org.id"));
		return entityDy;
	}

	/**
	 * Returns a map to the parent view containing the source ids in list order, the target, scene,
	 * reason and description. It also holds the original target id (0 when none is cached) and the
	 * two id sets passed to dealUnSaveAndDeleteData.
	 */
	private void setReturnData(DynamicObject dataEntity, Set<Long> toSaveOrgIdSet, Set<Long> deleteOrgIdSet) {
		Map<String, Object> map = new HashMap<>();
		List<Long> toBeMergeOrgArr = dataEntity.getDynamicObjectCollection("tobemergeorg").stream()
				.map(org -> org.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
		map.put("tobemergeorg", toBeMergeOrgArr);
		map.put("targetorg", dataEntity.getDynamicObject("targetorg"));
		map.put("changescene", dataEntity.getDynamicObject("changescene"));
		map.put("changereason", dataEntity.getDynamicObject("changereason"));
		map.put("changedescription", dataEntity.getString("changedescription"));
		String originTargetOrg = this.getView().getPageCache().get("originTargetOrg");
		map.put("originTargetOrg", originTargetOrg == null ? 0L : Long.parseLong(originTargetOrg));
		map.put("toSaveOrgIdSet", toSaveOrgIdSet);
		map.put("deleteOrgIdSet", deleteOrgIdSet);
		this.getView().returnDataToParent(map);
	}
}
