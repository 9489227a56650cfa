/*
 * Form plugin for the disable-list sub-page of a batch administrative-organization change bill; it
 * fills an entry grid with one row per organization passed in by the parent page and edits those
 * rows. When binding, the custom parameter "selectOrg" drives setOrgEntryEntity, which loads the
 * organizations and builds the rows in one batch. Rows that already exist in the bill's disable
 * entry keep their id, change scene, reason and description. F7 lookups are narrowed per row, and
 * switching a row's organization needs confirmation, with the page cache holding the previous
 * organization id. Delete operations confirm before removing rows, save hands the entry collection
 * back to the parent, and every operation receives context variables from the show parameters.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchBillChartListHelper;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.ChgOrgInfoDto;

/**
 * desc: 行政组织批量操作下 子单据体页面——停用列表插件
 **/
public final class AdminorgBatchChartDisableListPlugin extends AbstractFormPlugin
    implements ClickListener, BeforeF7SelectListener {

  @Override
  public void beforeBindData(EventObject e) {
    // Rows are built before binding, so the grid shows them on first render.
    super.beforeBindData(e);
    // 父页面传递参数
    JSONArray orgJson = (JSONArray)this.getView().getFormShowParameter().getCustomParam("selectOrg");
    if(orgJson != null){
      // Round-trips through a JSON string so each element becomes a typed ChgOrgInfoDto.
      List<ChgOrgInfoDto> orgList = JSON.parseArray(orgJson.toJSONString(), ChgOrgInfoDto.class);
      this.setOrgEntryEntity(orgList);
    }
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    // The rows added during binding would otherwise count as user edits.
    this.getModel().setDataChanged(false);
  }

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    // 变更场景
    BasedataEdit changeSceneForParent = this.getView().getControl("changescene");
    // The same plugin instance handles the F7 events for all three fields, and beforeF7Select
    // switches on the field key.
    changeSceneForParent.addBeforeF7SelectListener(this);

    // 行政组织
    BasedataEdit adminOrgForParent = this.getView().getControl("adminorg");
    adminOrgForParent.addBeforeF7SelectListener(this);

    // 变更原因
    BasedataEdit changeReasonForParent = this.getView().getControl("changereason");
    changeReasonForParent.addBeforeF7SelectListener(this);
  }

  /**
   * 单据体——停用 过滤
   */
  @Override
  public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    String fieldKey = beforeF7SelectEvent.getProperty().getName();
    // The row index picks which entry row's change type and org the filters are built from.
    int rowIndex = beforeF7SelectEvent.getRow();
    DynamicObjectCollection entryDynColl =
        this.getModel().getDataEntity(true)
            .getDynamicObjectCollection("entryentity");
    // getDataEntity(true) includes entry rows, so the collection matches grid row indexes.
    DynamicObject focusEntryDyn = entryDynColl.get(rowIndex);
    switch (fieldKey) {
      case "changescene":
        // 变更场景字段：根据变更类型过滤
        QFilter changeTypeFilter =
            new QFilter("orgchangetype.id", "=", focusEntryDyn.getLong("changetype.id"));
        // Only scenes whose orgchangetype equals this row's change type are offered.
        beforeF7SelectEvent.getCustomQFilters().add(changeTypeFilter);
        // 变更场景字段：根据全局控制参数过滤
        beforeF7SelectEvent.getCustomQFilters().add(BaseDataHelper.getBaseDataFilter("haos_changescene",
            Collections.singletonList(focusEntryDyn.getLong("org.id"))));
        break;
      case "adminorg":
        // 根据所属行政组织控制参数过滤
        AdminOrgBatchChgHelper.filterF7Org(getParentView(), beforeF7SelectEvent, null);
        beforeF7SelectEvent.getCustomQFilters().add(BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail",
            Collections.singletonList(focusEntryDyn.getDynamicObject("org").getLong("id"))));
        break;
      case "changereason":
        OrgBatchBillChartListHelper.setChangeReasonF7Filter(beforeF7SelectEvent, rowIndex, this.getView());
        break;
      default:
        break;
    }
  }

  /**
   * 获取父页面视图
   */
  private IFormView getParentView() {
    String openType = (String)this.getView().getFormShowParameter().getCustomParam("openType");
    // With openType "1" the page is nested one level deeper, so the bill is the grandparent view.
    // Any other value, including null, uses the direct parent.
    if (HRStringUtils.equals("1", openType)) {
      return this.getView().getParentView().getParentView();
    }
    return this.getView().getParentView();
  }
    
  /**
   * 赋值
   *
   */
  public void setOrgEntryEntity(List<ChgOrgInfoDto> orgList) {
    List<Long> orgIds = new ArrayList<>();
    orgList.forEach(orgInfo -> {orgIds.add(orgInfo.getOrgId());});
    // 批量获取行政组织
    DynamicObject[] dynamicObjects = AdminOrgBatchChgHelper.getOrgDyCollectionByIds(orgIds);
    // 获取行政组织变更当前视图
    IFormView billView = OrgChgUtil.getView(this.getView());
    // 业务日期
    Date date = billView.getModel().getDataEntity().getDate("effdt");
    if (date == null) {
      date = HRDateTimeUtils.getNowDate();
    }
    // 父层单据id
    Long billid = (Long)this.getView().getFormShowParameter().getCustomParam("billid");

    // 根据停用查询停用变更场景
    DynamicObject[] disableChangesceneDys =
        this.getChangesceneByChgType(OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE);
    // toMap throws on duplicate ids, so this relies on scene ids being unique, which primary keys
    // are.
    Map<Long, DynamicObject> disableChangeSceneMap = Arrays.stream(disableChangesceneDys)
        .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    // With no loaded organizations, nothing is added and the grid is left as bound.
    if (dynamicObjects.length > 0) {
      // 设置单据体（tablveValueSetter批量赋值）
      TableValueSetter vs = new TableValueSetter();
      // The order of addField calls must match the argument order of every addRow call below.
      vs.addField("id");
      vs.addField("adminorg");
      vs.addField("parentorg");
      vs.addField("parentorg_name");
      vs.addField("adminorgtype");
      vs.addField("tobedisableflag");

      vs.addField("changescene");
      vs.addField("changereason");
      vs.addField("changedescription");
      vs.addField("index");
      vs.addField("billid");
      vs.addField("org");

      // 封装单据体 map
     Map<Long, DynamicObject> entryMap = AdminOrgBatchChgHelper.getEntryInfoMap(getView());
      int length = dynamicObjects.length;
      if(!CollectionUtils.isEmpty(entryMap)){
        Set<Long> boIdSet = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
        boIdSet.removeAll(entryMap.keySet());
        // Here length is only the expected number of new rows, used to size parentOrgIds. It is
        // reset below.
        length = boIdSet.size();
      }
      // 获取父层组织的全路径名称
      Set<Long> parentOrgIds = Sets.newHashSetWithExpectedSize(length);
      for (DynamicObject dy : dynamicObjects) {
        parentOrgIds.add(dy.getLong("parentorg.id"));
      }
      Map<Long, String> billOrgFullNameMap =
          AdminOrgBatchChgHelper.getThisBillOrgFullName(billid, parentOrgIds, date, billView);

      // Ids are generated for every organization, not only new ones, so the --length decrements
      // below can never go below zero. For example, with 3 organizations of which 1 already
      // exists, ids has 3 slots and the two new rows take ids[2] and ids[1].
      long[] ids = new long[length = dynamicObjects.length];
      if(length > 0){
        ids = ORM.create().genLongIds("homs_batchorgentity", length);
      }
      // 集合赋值
      for (DynamicObject dy : dynamicObjects) {
        boolean isInEntry = entryMap.containsKey(dy.getLong("boid"));
        DynamicObject disableEntity = entryMap.get(dy.getLong("boid"));
        // True by default, so organizations with no existing row follow the new-row path. An
        // existing row counts only when it belongs to "entryentity_disable".
        boolean isInDisable = true;
        if(disableEntity != null){
          isInDisable = "entryentity_disable".equals(disableEntity.getDataEntityType().getName());
        }
        Long changeReasonId = null;
        // An existing disable row keeps its own scene. Otherwise a scene is filled in only when
        // exactly one disable scene exists, and none is filled when there are zero or several.
        Long disableChangeSceneId = (isInEntry && isInDisable && disableEntity != null) ? HRDyObjectPropUtil.
            getIdLongObject((DynamicObject)disableEntity.get("disable_changescene")) : (
            disableChangesceneDys.length == 1 ? disableChangesceneDys[0].getLong("id") : null);
        if(disableChangeSceneId != null){
          // 存在变更场景时取其变更原因
          DynamicObject disableChangeSceneDy = disableChangeSceneMap.get(disableChangeSceneId);
          // A scene kept from an existing row may be absent from the map of current disable
          // scenes, and in that case no reason is derived.
          if(disableChangeSceneDy != null){
            // 变更原因有且唯一时候进行赋值
            DynamicObjectCollection changeReasons = disableChangeSceneDy.getDynamicObjectCollection("changereason");
            // The reason is defaulted only when it is unambiguous. It is used only for new rows,
            // because existing rows keep their own disable_changereason.
            if(changeReasons.size() == 1){
              changeReasonId = changeReasons.get(0).getLong("fbasedataid_id");
            }
          }

        }
        // An existing disable row reuses its entry id so the rebuilt row replaces it. New rows
        // take a pre-generated id from the end of ids.
        vs.addRow(isInEntry && isInDisable && disableEntity != null ? disableEntity.getLong("id") : ids[--length],
            dy.getLong("id"),
            dy.getDynamicObject("parentorg") != null ? dy.getLong("parentorg.id") : null,
            billOrgFullNameMap.get(dy.getLong("parentorg.id")),
            dy.getDynamicObject("adminorgtype") != null ? dy.getLong("adminorgtype.id") : null,
            dy.getString("tobedisableflag"),
            (isInEntry && isInDisable && disableEntity != null) ? HRDyObjectPropUtil.
                getIdLongObject((DynamicObject)disableEntity.get("disable_changescene")) : (
                disableChangesceneDys.length == 1 ? disableChangesceneDys[0].getLong("id") : null),
            (isInEntry && isInDisable && disableEntity != null) ? HRDyObjectPropUtil.
                getIdLongObject((DynamicObject)disableEntity.get("disable_changereason")) : changeReasonId,
            (isInEntry && isInDisable && disableEntity != null) ? disableEntity.getString("disable_changedescription") : null,
            dy.getInt("index"),
            billid,
            (isInEntry && isInDisable && disableEntity != null) ? HRDyObjectPropUtil.getIdLongObject(disableEntity.getDynamicObject("disable_org")): HRDyObjectPropUtil.getIdLongObject(dy.getDynamicObject("org")));
      }

      // The cast is needed because beginInit, batchCreateNewEntryRow and endInit are called on
      // AbstractFormDataModel. The rows are created between beginInit and endInit as
      // initialization of the model.
      AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
      model.beginInit();
      model.batchCreateNewEntryRow("entryentity", vs);
      model.endInit();
      // The grid is refreshed explicitly so the batch-created rows appear.
      this.getView().updateView("entryentity");
      // Field enablement is applied after the rows exist, since it depends on their values.
      OrgBatchBillChartListHelper.setFieldEnable(this.getView());
    }
  }

  /**
   * 根据变更类型查询变更场景
   *
   * @param chgTypeId 变更类型id
   * @return kd.bos.dataentity.entity.DynamicObject[]
   */
  public DynamicObject[] getChangesceneByChgType(final Long chgTypeId) {
    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("haos_changescene");
    // This matches on the orgchangetype reference itself, while the F7 filter above uses
    // orgchangetype.id.
    QFilter qFilter = new QFilter("orgchangetype", "=", chgTypeId);
    return hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
  }

  @Override
  public void propertyChanged(PropertyChangedArgs changedArgs) {
    String fieldKey = changedArgs.getProperty().getName();
    // Only the first change in the set is examined, so the row and new value come from it alone.
    int rowIndex = changedArgs.getChangeSet()[0].getRowIndex();
    Object objectNew = changedArgs.getChangeSet()[0].getNewValue();
    switch (fieldKey) {
      case "adminorg":
        // 行政组织
        String oldOrgId = this.getPageCache().get("orgId");
        if (changedArgs.getChangeSet()[0].getNewValue() != null) {
          DynamicObject dynamicObject = (DynamicObject)changedArgs.getChangeSet()[0].getNewValue();
          Long orgId = dynamicObject.getLong("id");
          String orgIdStr = String.valueOf(orgId);
          // The cache holds the previous org id. When a cancelled switch restores the old value,
          // this handler runs again with a new value equal to the cache, so the confirm is not
          // shown a second time.
          if (!HRStringUtils.equals(orgIdStr, oldOrgId)) {
            DynamicObject orgDy = (DynamicObject)changedArgs.getChangeSet()[0].getOldValue();
            // With no previous organization, 0 is cached, and a cancel later writes org id 0 back
            // to the row.
            Long orgOld = orgDy == null ? 0L : orgDy.getLong("id");
            this.getPageCache().put("orgId", String.valueOf(orgOld));
            ConfirmCallBackListener confirmCallBackListener =
                new ConfirmCallBackListener("select_org", this);
            this.getView()
                .showConfirm(
                    ResManager.loadKDString("切换行政组织后，当前已修改的内容将会丢失，是否继续？",
                        "AdminorgFastChgPlugin_39", "odc-homs-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);
          }
        }
        break;
      case "changescene":
        // The reason field is enabled and cleared on every scene change, so a reason from the
        // previous scene never remains. It is disabled again only when the scene was cleared.
        this.getView().setEnable(Boolean.TRUE, rowIndex, "changereason");
        getModel().setValue("changereason", null, rowIndex);
        if (Objects.isNull(objectNew)) {
          this.getView().setEnable(Boolean.FALSE, rowIndex, "changereason");
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
    super.afterDoOperation(eventArgs);
    String key = eventArgs.getOperateKey();
    switch (key) {
      case "delete_one":
        // 删除一行
        openDelConfirm(key, 1);
        break;
      case "delete_all":
        // 删除多行
        EntryGrid entryGrid =
            this.getView().getControl("entryentity");
        // The confirm text shows the selected row count, and zero selected rows gives a tip
        // instead of a confirm.
        openDelConfirm(key, entryGrid.getSelectRows().length);
        break;
      case "save":
        // The entry rows go back to the parent only on a successful save. The data-changed flag is
        // then reset, so closing the page does not report unsaved edits.
        if(eventArgs.getOperationResult() != null && eventArgs.getOperationResult().isSuccess()){
          this.getView().returnDataToParent(this.getModel().getDataEntity(true)
            .getDynamicObjectCollection("entryentity"));
          this.getModel().setDataChanged(false);
        }

        break;
      default:
        break;
    }
  }

  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    super.confirmCallBack(messageBoxClosedEvent);
    String callBackId = messageBoxClosedEvent.getCallBackId();
    if (HRStringUtils.equals(callBackId, "delete_one")) {
      EntryGrid entryGrid =
          this.getView().getControl("entryentity");
      if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
        // The focused row is deleted, and this is also the row that delete_one refers to.
        int row = entryGrid.getEntryState().getFocusRow();
        this.getModel().deleteEntryRow("entryentity", row);
      }
    } else if (HRStringUtils.equals(callBackId, "delete_all")) {
      EntryGrid entryGrid =
          this.getView().getControl("entryentity");
      if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
        int[] rows = entryGrid.getEntryState().getSelectedRows();
        this.getModel().deleteEntryRows("entryentity", rows);
      }
    } else if (HRStringUtils.equals(callBackId, "select_org")) {
      if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
        // Accepting the switch forgets the previous id and reloads the row's derived fields from
        // the newly chosen organization.
        this.getPageCache().remove("orgId");
        this.updateEntryEntity();
      } else {
        EntryGrid entryGrid =
            this.getView().getControl("entryentity");
        int row = entryGrid.getEntryState().getFocusRow();
        String orgId = this.getPageCache().get("orgId");
        // Declining writes the cached previous id back. That triggers propertyChanged, which finds
        // the value equal to the cache and does not ask again.
        this.getModel().setValue("adminorg", Long.valueOf(orgId), row);
      }
    }
  }

  /**
   * 切换单据体行政组织更新当前行
   */
  private void updateEntryEntity() {
    EntryGrid entryGrid = this.getView().getControl("entryentity");
    int row = entryGrid.getEntryState().getFocusRow();
    // The new organization is already in the model, because the confirm appears after the value
    // change.
    DynamicObject adminorgDy = this.getModel().getDataEntity(true)
        .getDynamicObjectCollection("entryentity").get(row)
        .getDynamicObject("adminorg");
    Long orgId = adminorgDy.getLong("id");
    // The organization is reloaded by id, so the derived fields reflect stored data rather than
    // the F7 selection.
    DynamicObject dy = AdminOrgBatchChgHelper.getOrgDyById(orgId);
    this.getModel().setValue("parentorg",
        dy.getDynamicObject("parentorg")!=null?dy.getLong("parentorg.id"):null, row);
    this.getModel().setValue("adminorgtype",
        dy.getDynamicObject("adminorgtype")!=null?dy.getLong("adminorgtype.id"):null, row);
    this.getModel().setValue("tobedisableflag",dy.getString("tobedisableflag"), row);
    // billid is set with no row index, unlike the row-scoped setValue calls above.
    this.getModel().setValue("billid", this.getView().getFormShowParameter().getCustomParam("billid"));
  }

  /**
   * 删除行确认框
   */
  private void openDelConfirm(String deleteKey, int number) {
    // A positive count shows a delete confirm whose callback id equals the operation key, so
    // confirmCallBack can tell single deletes from multiple ones.
    if (number > 0) {
      ConfirmCallBackListener confirmCallBackListener =
          new ConfirmCallBackListener(deleteKey, this);
      this.getView().showConfirm(
          ResManager.loadKDString("删除选中的数据后将无法恢复（选中条数：%s），确定要删除吗？",
              "AdminorgBatchChgPlugin_8", "odc-homs-formplugin", new Object[] {number}),
          MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBackListener);
    } else {
      this.getView().showTipNotification(
          ResManager.loadKDString("请选择要执行的数据。", "AdminorgBatchChgPlugin_9", "odc-homs-formplugin", new Object[0]));
    }
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    FormOperate formOperate = (FormOperate)args.getSource();
    // cacheModel is passed on as a JSON string, because operation variables here are set as
    // strings.
    Object cacheModel = this.getView().getFormShowParameter().getCustomParams().get("cacheModel");
    String openType = (String)this.getView().getFormShowParameter().getCustomParam("openType");
    // These variables are copied into every operation's options so server-side handling can read
    // the page context and which entry (the disable entry) is being processed.
    formOperate.getOption().setVariableValue("openType", openType);
    formOperate.getOption().setVariableValue("cacheModel", SerializationUtils.toJsonString(cacheModel));
    formOperate.getOption().setVariableValue("entryKey", EntryEntityEnum.disableEntry.getEntryKey());

    // The two validator keys are passed through unchanged from the show parameters, including when
    // they are null.
    formOperate.getOption().setVariableValue("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY",
        (String)this.getView().getFormShowParameter().getCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
    formOperate.getOption().setVariableValue("OP_VALIDATOR_BILL_ORG_DISABLE_KEY",
        (String)this.getView().getFormShowParameter().getCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
  }
}
