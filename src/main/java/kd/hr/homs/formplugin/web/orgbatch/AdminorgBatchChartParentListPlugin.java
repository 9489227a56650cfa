/*
 * Builds and edits a grid of administrative-org parent changes ("entryentity") inside a popup that
 * belongs to a batch change bill. The rows are seeded in one batch from the orgs passed in the
 * "selectOrg" parameter. Each row takes its values from the parent bill's add, parent or info
 * entry when one exists for that org, and otherwise from the org's master data. Later edits flow
 * through propertyChanged, which recomputes full parent names, resets change reasons or
 * recalculates the sort index, while beforeF7Select narrows each lookup to the row's own org.
 * Deletes and org switches wait on confirm boxes whose callback ids lead back into
 * confirmCallBack. A successful save returns the whole grid to the parent view and closes the
 * popup.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchBillChartListHelper;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.business.utils.PatternUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.ChgOrgInfoDto;

/**
 * Holds no per-instance state except the logger. State shared between events lives in the page
 * cache ("orgId") and in the form's custom params ("billid", "selectOrg", "cacheModel",
 * "org_bsed").
 */
public final class AdminorgBatchChartParentListPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(AdminorgBatchChartParentListPlugin.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The parameter must be a fastjson JSONArray. It is serialized back to text and parsed
        // into ChgOrgInfoDto so that each item exposes an org id and a target parent id.
        JSONArray orgJson = (JSONArray) this.getView().getFormShowParameter().getCustomParam("selectOrg");
        if (orgJson != null) {
            List<ChgOrgInfoDto> orgList = JSON.parseArray(orgJson.toJSONString(), ChgOrgInfoDto.class);
            setOrgEntryEntity(orgList);
        }
        this.getModel().setValue("bsed", this.getView().getParentView().getModel().getDataEntity().get("effdt"));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Seeding in beforeBindData wrote values into the model, so the dirty flag is cleared here
        // to keep those seeded rows from counting as user edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * Collects org ids and target parent ids, loads this bill's full names for those parents, and
     * writes one row per found org into a positional TableValueSetter, then creates all rows in
     * one batch. The order of the addField calls below must match the order of the Object[] built
     * in each of the four row builders, because addRow fills the columns by position.
     */
    public void setOrgEntryEntity(List<ChgOrgInfoDto> orgList) {
        List<Long> orgIds = new ArrayList<>();
        // 用来存放父组织的id
        Set<Long> parentIds = new HashSet<>(orgList.size());
        // A null parentId goes into parentIds as null. Only orgMap below turns a null parent into
        // 0.
        orgList.forEach(orgInfo -> {
            orgIds.add(orgInfo.getOrgId());
            parentIds.add(orgInfo.getParentId());
        });
        // The bill's id and modifytime are read from the resolved bill view and passed to the
        // full-name lookup together with that view.
        IFormView billView = OrgChgUtil.getView(this.getView());
        Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
        long billId = billView.getModel().getDataEntity().getLong("id");
        // 查询本单中父组织的全名
        Map<Long, String> orgLongNameMap = AdminOrgBatchChgHelper.getThisBillOrgFullName(billId, parentIds, modifyTime, billView);
        // 方便后续获取父组织id
        Map<Long, Long> orgMap = orgList.stream().collect(Collectors.toMap(ChgOrgInfoDto::getOrgId, chgOrgInfo -> chgOrgInfo.getParentId() == null ? 0 : chgOrgInfo.getParentId()));
        DynamicObject[] dynamicObjects = AdminOrgBatchChgHelper.getOrgDyCollectionByIds(orgIds);
        // When no org rows are found, no rows are added and setFieldEnable is not called.
        if (dynamicObjects.length > 0) {
            // There are 23 fixed columns, and this order is the contract for every row array: id,
            // adminorg, number, name, old and original parent, new parent and its name, and so on
            // down to changetype, index, billid and org.
            TableValueSetter vs = new TableValueSetter(new String[0]);
            vs.addField("id", new Object[0]);
            vs.addField("adminorg", new Object[0]);
            vs.addField("number", new Object[0]);
            vs.addField("name", new Object[0]);
            vs.addField("old_parentorg", new Object[0]);
            vs.addField("oriparentorg_name", new Object[0]);
            vs.addField("parentorg", new Object[0]);
            vs.addField("parentorg_name", new Object[0]);
            vs.addField("simplename", new Object[0]);
            vs.addField("adminorgtype", new Object[0]);
            vs.addField("establishmentdate", new Object[0]);
            vs.addField("corporateorg", new Object[0]);
            vs.addField("changescene", new Object[0]);
            vs.addField("tobedisableflag", new Object[0]);
            vs.addField("adminorglayer", new Object[0]);
            vs.addField("adminorgfunction", new Object[0]);
            vs.addField("companyarea", new Object[0]);
            vs.addField("city", new Object[0]);
            vs.addField("workplace", new Object[0]);
            vs.addField("changetype", new Object[0]);
            vs.addField("index", new Object[0]);
            vs.addField("billid", new Object[0]);
            vs.addField("org", new Object[0]);
            // Extension columns (names that PatternUtil.isExProperty accepts) go after the 23
            // fixed ones, in the property order of the entry type. Only setParentEntryToEntry
            // appends values for them.
            DataEntityPropertyCollection properties = this.getModel()
                    .getDataEntity(true).getDynamicObjectCollection("entryentity")
                    .getDynamicObjectType().getProperties();
            for (IDataEntityProperty property : properties) {
                if (PatternUtil.isExProperty(property.getName())) {
                    vs.addField(property.getName(), new Object[0]);
                }
            }
            // Scenes are looked up once for the whole batch. A row gets a changescene only when
            // exactly one scene matches; with zero or several matches the cell stays null.
            DynamicObject[] addChangesceneDys = this.getChangesceneByChgType(OrgBatchChgBillConstants.CHANGE_TYPE_ADD);
            DynamicObject[] parentChangesceneDys = this.getChangesceneByChgType(OrgBatchChgBillConstants.CHANGE_TYPE_PARENT);
            // The cast requires the "billid" param to be a Long. Any other boxed type throws
            // ClassCastException.
            Long billid = (Long) this.getView().getFormShowParameter().getCustomParam("billid");
            // 新增 父组织 调整 单独的三个entryEntity
            Map<Long, DynamicObject> addMap = this.getView().getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_add").stream().collect(Collectors.toMap(dyn -> dyn.getLong("add_adminorg"), dyn -> dyn));
            Map<Long, DynamicObject> parentMap = this.getView().getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_parent").stream().collect(Collectors.toMap(dyn -> dyn.getLong("parent_adminorg.id"), dyn -> dyn));
            Map<Long, DynamicObject> infoMap = this.getView().getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_info").stream().collect(Collectors.toMap(dyn -> dyn.getLong("info_adminorg.id"), dyn -> dyn));
            // Each org takes exactly one builder, chosen by which parent-bill entry holds its id.
            // The builder appends the row into vs.
            for (DynamicObject dy : dynamicObjects) {
                Long orgId = dy.getLong("id");
                if (addMap.containsKey(orgId)) {
                    setAddEntryToEntry(vs, dy, billid, orgMap, addChangesceneDys, addMap, orgLongNameMap);
                } else if (parentMap.containsKey(orgId)) {
                    setParentEntryToEntry(vs, dy, billid, orgMap, parentChangesceneDys, parentMap, orgLongNameMap);
                } else if (infoMap.containsKey(orgId)) {
                    setInfoEntryToEntry(vs, dy, billid, orgMap, parentChangesceneDys, infoMap, orgLongNameMap);
                } else {
                    setMasterEntryToEntry(vs, dy, billid, orgMap, parentChangesceneDys, orgLongNameMap);
                }
            }
            // beginInit/endInit bracket the batch insert, so the rows load as initial model data
            // rather than as one edit per field.
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.beginInit();
            model.batchCreateNewEntryRow("entryentity", vs);
            model.endInit();
            // The view is refreshed first so that setFieldEnable sets cell enablement on rows the
            // grid already shows.
            this.getView().updateView("entryentity");
            OrgBatchBillChartListHelper.setFieldEnable(this.getView());
        }
    }

    /**
     * Builds a row from the parent bill's add entry. The current parent comes from the master org
     * dy and the target parent from orgMap. The new-parent cell is null and its name "" when the
     * target equals the current parent's id or its sourcevid. Example: current parent id 100 with
     * sourcevid 90 and target 90 gives null and "". A target of 200 gives 200 and the full name
     * for 200.
     */
    private void setAddEntryToEntry(TableValueSetter vs, DynamicObject dy, Long billid, Map<Long, Long> orgMap, DynamicObject[] changesceneDys, Map<Long, DynamicObject> entryMap, Map<Long, String> orgLongNameMap) {
        DynamicObject addDy = entryMap.get(dy.getLong("id"));
        // Defaults to 0 when the org has no parent. Because orgMap holds 0 for a null parent, a
        // root org with no target also compares equal and gets a null new parent.
        Long oldParentSourcevId = dy.getDynamicObject("parentorg") != null ? dy.getLong("parentorg.sourcevid") : 0;
        Long oldParentId = dy.getDynamicObject("parentorg") != null ? dy.getLong("parentorg.id") : 0;
        Long orgId = dy.getLong("id");
        vs.addRow(new Object[]{
                addDy.getLong("id"),
                addDy.getLong("add_adminorg"),
                addDy.getString("add_number"),
                addDy.getString("add_name"),
                HRDyObjectPropUtil.getIdLongObject(addDy.getDynamicObject("add_parentorg")),
                HRDyObjectPropUtil.getName(addDy.getDynamicObject("add_parentorg")),
                (oldParentId.equals(orgMap.get(orgId)) || oldParentSourcevId.equals(orgMap.get(orgId))) ? null : orgMap.get(orgId),
                (oldParentId.equals(orgMap.get(orgId)) || oldParentSourcevId.equals(orgMap.get(orgId))) ? "" : orgLongNameMap.get(orgMap.get(orgId)),
                addDy.getString("add_simplename"),
                HRDyObjectPropUtil.getIdLongObject(addDy.getDynamicObject("add_adminorgtype")),
                addDy.getDate("add_establishmentdate"),
                HRDyObjectPropUtil.getIdLongObject(addDy.getDynamicObject("add_corporateorg")),
                changesceneDys.length == 1 ? changesceneDys[0].getLong("id") : null,
                dy.getString("tobedisableflag"),
                HRDyObjectPropUtil.getIdLongObject(addDy.getDynamicObject("add_adminorglayer")),
                HRDyObjectPropUtil.getIdLongObject(addDy.getDynamicObject("add_adminorgfunction")),
                HRDyObjectPropUtil.getIdLongObject(addDy.getDynamicObject("add_companyarea")),
                HRDyObjectPropUtil.getIdLongObject(addDy.getDynamicObject("add_city")),
                HRDyObjectPropUtil.getIdLongObject(addDy.getDynamicObject("add_workplace")),
                OrgBatchChgBillConstants.CHANGE_TYPE_ADD,
                dy.getInt("index"),
                billid,
                HRDyObjectPropUtil.getIdLongObject(addDy.getDynamicObject("add_org"))
        });
    }

    /**
     * Builds a row from the parent bill's parent-change entry. Unlike the other builders, it reads
     * the current parent from the entry's parent_parentorg and reuses the stored
     * parent_oriparentorg_name. It is also the only builder that fills the extension columns.
     */
    private void setParentEntryToEntry(TableValueSetter vs, DynamicObject dy, Long billid, Map<Long, Long> orgMap, DynamicObject[] parentChangesceneDys, Map<Long, DynamicObject> entryMap, Map<Long, String> orgLongNameMap) {
        DynamicObject parentDy = entryMap.get(dy.getLong("id"));
        Long oldParentSourcevId = parentDy.getDynamicObject("parent_parentorg") != null ? parentDy.getLong("parent_parentorg.sourcevid") : 0;
        Long oldParentId = parentDy.getDynamicObject("parent_parentorg") != null ? parentDy.getLong("parent_parentorg.id") : 0;
        Long orgId = dy.getLong("id");
        // vs.getFields() returns the 23 fixed fields plus the extension fields in the order they
        // were added. Filtering by isExProperty below therefore appends values in exactly the
        // extension column order.
        List<String> fields = vs.getFields();
        List<Object> values = new ArrayList<>(Arrays.asList(new Object[]{
                parentDy.getLong("id"),
                parentDy.getLong("parent_adminorg.id"),
                parentDy.getString("parent_number"),
                parentDy.getString("parent_name"),
                HRDyObjectPropUtil.getIdLongObject(parentDy.getDynamicObject("parent_parentorg")),
                parentDy.getString("parent_oriparentorg_name"),
                (oldParentId.equals(orgMap.get(orgId)) || oldParentSourcevId.equals(orgMap.get(orgId))) ? null : orgMap.get(orgId),
                (oldParentId.equals(orgMap.get(orgId)) || oldParentSourcevId.equals(orgMap.get(orgId))) ? "" : orgLongNameMap.get(orgMap.get(orgId)),
                parentDy.getString("parent_simplename"),
                HRDyObjectPropUtil.getIdLongObject(parentDy.getDynamicObject("parent_adminorgtype")),
                parentDy.getDate("parent_establishmentdate"),
                HRDyObjectPropUtil.getIdLongObject(parentDy.getDynamicObject("parent_corporateorg")),
                parentChangesceneDys.length == 1 ? parentChangesceneDys[0].getLong("id") : null,
                parentDy.getString("parent_tobedisableflag"),
                HRDyObjectPropUtil.getIdLongObject(parentDy.getDynamicObject("parent_adminorglayer")),
                HRDyObjectPropUtil.getIdLongObject(parentDy.getDynamicObject("parent_adminorgfunction")),
                HRDyObjectPropUtil.getIdLongObject(parentDy.getDynamicObject("parent_companyarea")),
                HRDyObjectPropUtil.getIdLongObject(parentDy.getDynamicObject("parent_city")),
                HRDyObjectPropUtil.getIdLongObject(parentDy.getDynamicObject("parent_workplace")),
                OrgBatchChgBillConstants.CHANGE_TYPE_PARENT,
                dy.getInt("index"),
                billid,
                HRDyObjectPropUtil.getIdLongObject(parentDy.getDynamicObject("parent_org"))}));
        for (String property : fields) {
            if (PatternUtil.isExProperty(property)) {
                // An extension field named f is read from the entry's "parent_" + f. A base-data
                // value is reduced to its id so that it matches how the fixed base-data columns
                // are stored.
                Object obj = parentDy.get("parent_" + property);
                if (obj instanceof DynamicObject) {
                    values.add(HRDyObjectPropUtil.getIdLongObject(parentDy.getDynamicObject("parent_" + property)));
                } else {
                    values.add(obj);
                }
            }
        }
        vs.addRow(values.toArray());
    }

    /**
     * Builds a row from the parent bill's info entry. The current parent is taken from the master
     * org. oriparentorg_name is the name of the entry's parent, and the new-parent name comes from
     * the full name of the target parent. changetype is CHANGE_TYPE_PARENT.
     */
    public void setInfoEntryToEntry(TableValueSetter vs, DynamicObject dy, Long billid, Map<Long, Long> orgMap, DynamicObject[] parentChangesceneDys, Map<Long, DynamicObject> entryMap, Map<Long, String> orgLongNameMap) {
        DynamicObject infoDy = entryMap.get(dy.getLong("id"));
        Long oldParentSourcevId = dy.getDynamicObject("parentorg") != null ? dy.getLong("parentorg.sourcevid") : 0;
        Long oldParentId = dy.getDynamicObject("parentorg") != null ? dy.getLong("parentorg.id") : 0;
        Long orgId = dy.getLong("id");
        vs.addRow(new Object[]{
                infoDy.getLong("id"),
                infoDy.getLong("info_adminorg.id"),
                infoDy.getString("info_number"),
                infoDy.getString("info_name"),
                HRDyObjectPropUtil.getIdLongObject(infoDy.getDynamicObject("info_parentorg")),
                HRDyObjectPropUtil.getName(infoDy.getDynamicObject("info_parentorg")),
                (oldParentId.equals(orgMap.get(orgId)) || oldParentSourcevId.equals(orgMap.get(orgId))) ? null : orgMap.get(orgId),
                (oldParentId.equals(orgMap.get(orgId)) || oldParentSourcevId.equals(orgMap.get(orgId))) ? "" : orgLongNameMap.get(orgMap.get(orgId)),
                infoDy.getString("info_simplename"),
                HRDyObjectPropUtil.getIdLongObject(infoDy.getDynamicObject("info_adminorgtype")),
                infoDy.getDate("info_establishmentdate"),
                HRDyObjectPropUtil.getIdLongObject(infoDy.getDynamicObject("info_corporateorg")),
                parentChangesceneDys.length == 1 ? parentChangesceneDys[0].getLong("id") : null,
                infoDy.getString("info_tobedisableflag"),
                HRDyObjectPropUtil.getIdLongObject(infoDy.getDynamicObject("info_adminorglayer")),
                HRDyObjectPropUtil.getIdLongObject(infoDy.getDynamicObject("info_adminorgfunction")),
                HRDyObjectPropUtil.getIdLongObject(infoDy.getDynamicObject("info_companyarea")),
                HRDyObjectPropUtil.getIdLongObject(infoDy.getDynamicObject("info_city")),
                HRDyObjectPropUtil.getIdLongObject(infoDy.getDynamicObject("info_workplace")),
                OrgBatchChgBillConstants.CHANGE_TYPE_PARENT,
                dy.getInt("index"),
                billid,
                HRDyObjectPropUtil.getIdLongObject(infoDy.getDynamicObject("info_org"))});
    }

    /**
     * Builds a row straight from master data for orgs that have no entry in the parent bill. The
     * current parent and its plain name come from the org itself.
     */
    private void setMasterEntryToEntry(TableValueSetter vs, DynamicObject dy, Long billid, Map<Long, Long> orgMap, DynamicObject[] parentChangesceneDys, Map<Long, String> orgLongNameMap) {
        Long oldParentSourcevId = dy.getDynamicObject("parentorg") != null ? dy.getLong("parentorg.sourcevid") : 0;
        Long oldParentId = dy.getDynamicObject("parentorg") != null ? dy.getLong("parentorg.id") : 0;
        Long orgId = dy.getLong("id");
        vs.addRow(new Object[]{
                ORM.create().genLongId("homs_batchorgentity"),
                dy.getLong("id"),
                dy.getString("number"),
                dy.getString("name"),
                HRDyObjectPropUtil.getIdLongObject(dy.getDynamicObject("parentorg")),
                HRDyObjectPropUtil.getName(dy.getDynamicObject("parentorg")),
                (oldParentId.equals(orgMap.get(orgId)) || oldParentSourcevId.equals(orgMap.get(orgId))) ? null : orgMap.get(orgId),
                (oldParentId.equals(orgMap.get(orgId)) || oldParentSourcevId.equals(orgMap.get(orgId))) ? "" : orgLongNameMap.get(orgMap.get(orgId)),
                dy.getString("simplename"),
                HRDyObjectPropUtil.getIdLongObject(dy.getDynamicObject("adminorgtype")),
                dy.getDate("establishmentdate"),
                HRDyObjectPropUtil.getIdLongObject(dy.getDynamicObject("corporateorg")),
                parentChangesceneDys.length == 1 ? parentChangesceneDys[0].getLong("id") : null,
                dy.getString("tobedisableflag"),
                HRDyObjectPropUtil.getIdLongObject(dy.getDynamicObject("adminorglayer")),
                HRDyObjectPropUtil.getIdLongObject(dy.getDynamicObject("adminorgfunction")),
                HRDyObjectPropUtil.getIdLongObject(dy.getDynamicObject("companyarea")),
                HRDyObjectPropUtil.getIdLongObject(dy.getDynamicObject("city")),
                HRDyObjectPropUtil.getIdLongObject(dy.getDynamicObject("workplace")),
                OrgBatchChgBillConstants.CHANGE_TYPE_PARENT,
                dy.getInt("index"),
                billid,
                HRDyObjectPropUtil.getIdLongObject(dy.getDynamicObject("org"))
        });
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit adminOrgForParent = (BasedataEdit) this.getView().getControl("adminorg");
        adminOrgForParent.addBeforeF7SelectListener(this);
        BasedataEdit changeSceneForParent = (BasedataEdit) this.getView().getControl("changescene");
        changeSceneForParent.addBeforeF7SelectListener(this);
        BasedataEdit parentBased = (BasedataEdit) this.getView().getControl("parentorg");
        parentBased.addBeforeF7SelectListener(this);
        BasedataEdit adminOrgTypeForParent = (BasedataEdit) this.getView().getControl("adminorgtype");
        adminOrgTypeForParent.addBeforeF7SelectListener(this);
        BasedataEdit changeReasonForParent = (BasedataEdit) this.getView().getControl("changereason");
        changeReasonForParent.addBeforeF7SelectListener(this);
        BasedataEdit cityForParent = (BasedataEdit) this.getView().getControl("city");
        cityForParent.addBeforeF7SelectListener(this);
        BasedataEdit parentCorporateOrg = (BasedataEdit) this.getView().getControl("corporateorg");
        parentCorporateOrg.addBeforeF7SelectListener(this);
        BasedataEdit adminorglayerForParent = (BasedataEdit) this.getView().getControl("adminorglayer");
        adminorglayerForParent.addBeforeF7SelectListener(this);
        BasedataEdit adminorgfunctionForParent = (BasedataEdit) this.getView().getControl("adminorgfunction");
        adminorgfunctionForParent.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String fieldKey = changedArgs.getProperty().getName();
        int rowIndex = changedArgs.getChangeSet()[0].getRowIndex();
        Object objectNew = changedArgs.getChangeSet()[0].getNewValue();
        switch (fieldKey) {
            case "adminorg":
                this.adminorgChange(changedArgs);
                break;
            case "parentorg":
                this.parentChange(changedArgs);
                // 上级组织变更后重新计算全名
                updateEntryFullName();
                break;
            case "changescene":
                //按变更场景-变更原因带出的字段
                this.getView().setEnable(Boolean.TRUE, rowIndex, new String[]{"changereason"});
                // The reason is always cleared when the scene changes. It is locked again only
                // when the scene itself was cleared, so a reason never stays with a scene it was
                // not chosen for.
                this.getModel().setValue("changereason", null, rowIndex);
                if (Objects.isNull(objectNew)) {
                    this.getView().setEnable(Boolean.FALSE, rowIndex, new String[]{"changereason"});
                }
                break;
            case "companyarea":
                // The row's current workplace is passed to the helper along with the change, the
                // model and the entry key.
                DynamicObject workplace = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(rowIndex).getDynamicObject("workplace");
                AdminOrgBatchChgHelper.propChgForCountryArea(changedArgs, this.getModel(), workplace, "entryentity");
                break;
            case "city":
                DynamicObject workplace2 = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(rowIndex).getDynamicObject("workplace");
                AdminOrgBatchChgHelper.propChgForCity(changedArgs, this.getModel(), workplace2, "entryentity");
                break;
            // 名称变更后重新计算全名
            case "name":
                updateEntryFullName();
                break;
            default:
                break;
        }
    }

    //组织变更-父组织更新后是否移动
    private void parentChange(PropertyChangedArgs changedArgs) {
        // Handles a new parent on the focused row. If the new parent differs from the org's
        // current parent, the helper applies the move and the index is recalculated. If the parent
        // was set back to the current one, an add row is left alone, and any other row is reset to
        // info type with its master sort index.
        DynamicObject newValue = (DynamicObject) changedArgs.getChangeSet()[0].getNewValue();
        if (newValue == null) {
            return;
        }
        // The row is taken from grid focus, not from the change set, so the edited cell must be in
        // the focused row. An out-of-range focus does nothing.
        int row = getFocusRow();
        DynamicObjectCollection entryColl = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (row >= entryColl.size() || row < 0) {
            return;
        }
        DynamicObject dynamicObject = entryColl.get(row);
        //该行的行政组织
        DynamicObject adminorgDy = dynamicObject.getDynamicObject("adminorg");
        long oldParentId = adminorgDy != null && adminorgDy.getDynamicObject("parentorg") != null ? adminorgDy.getLong("parentorg.id") : 0;
        // The old parent is compared by its id and the new one by its boid. Example: old parent id
        // 100 and new boid 100 take the else branch and restore the row.
        long newParentId = newValue.getLong("boid");
        Long changeType = dynamicObject.getLong("changetype.id");
        //根据新旧上级组织判断当前变更是否有移动
        if (oldParentId != newParentId) {
            //处理移动的逻辑，修改组织时过滤已变更成其他调整类型的（新增、立即变更）
            Long id = HRDyObjectPropUtil.getIdLongObject(dynamicObject.getDynamicObject("adminorg"));
            // The helper is given the view, the new parent, the entry key and the row. The sort
            // index is then recomputed among the new parent's children.
            AdminOrgBatchChgHelper.propChgForParentOrg(this.getView(), newValue, "entryentity", row);
            setIndex(newValue, id, row);
            if (changeType.equals(OrgBatchChgBillConstants.CHANGE_TYPE_INFO)) {
                this.getModel().setValue("changetype", OrgBatchChgBillConstants.CHANGE_TYPE_PARENT, row);

                DynamicObject[] parentChangesceneDys = this.getChangesceneByChgType(OrgBatchChgBillConstants.CHANGE_TYPE_PARENT);
                // A scene is set only when exactly one scene exists for the parent change type.
                // Otherwise null is written.
                this.getModel().setValue("changescene", parentChangesceneDys.length == 1 ? parentChangesceneDys[0].getLong("id") : null);
            }
        } else {
            // An add row keeps its values when its parent is set back, so only rows that existed
            // before are reset.
            if (adminorgDy == null || OrgBatchChgBillConstants.CHANGE_TYPE_ADD.equals(changeType)) {
                return;
            }
            //处理变更后移动，还原到未变更信息时的逻辑，修改组织时过滤已变更成其他调整类型的（新增、立即变更）
            DynamicObject orgDy = AdminOrgBatchChgHelper.getOrgDyById(adminorgDy.getLong("id"));
            this.getModel().setValue("changetype", OrgBatchChgBillConstants.CHANGE_TYPE_INFO, row);
            DynamicObject[] infoChangesceneDys = this.getChangesceneByChgType(OrgBatchChgBillConstants.CHANGE_TYPE_INFO);
            this.getModel().setValue("changescene", infoChangesceneDys.length == 1 ? infoChangesceneDys[0].getLong("id") : null);
            this.getModel().setValue("index", orgDy.getInt("index"), row);
        }
    }

    /**
     * 切换上级组织后，处理排序号
     *
     * @param parentDy 上级组织
     * @param orgId    当前组织id
     * @param row      分录行号
     */
    private void setIndex(DynamicObject parentDy, Long orgId, int row) {
        // Sets the row's index to one more than the largest index among the new parent's other
        // current children. Example: siblings 3, 7, 5 give max 1→4→8, and 5 is not ≥ 8, so the
        // result is 8. With no siblings the result is 1. Growth stops once max reaches 100000.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        // A null parent or a parent with id 0 leaves the index unchanged.
        if (parentDy != null && parentDy.getLong("id") != 0) {
            // 自动生成排序号逻辑：取该父组织同级所有组织的排序号值+1，作为下一个新增组织排序号默认值避免重复，排序号的范围1-100000，不得超出
            QFilter qFilter = new QFilter("parentorg", "=", parentDy.getLong("boid")).and("id", "!=", orgId).and("iscurrentversion", "=", "1");
            DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection("id,parentorg.id,index", qFilter.toArray());
            int max = 1;
            if (!CollectionUtils.isEmpty(dynamicObjects)) {
                for (DynamicObject dy : dynamicObjects) {
                    if (dy.getInt("index") >= max && max < 100000) {
                        max = dy.getInt("index") + 1;
                    }
                }
            }
            this.getModel().setValue("index", max, row);
        }
    }

    //行政组织变更
    private void adminorgChange(PropertyChangedArgs changedArgs) {
        // Clearing the org does nothing. Otherwise the previous org id is kept in the page cache
        // as a string ("0" when there was none), so confirmCallBack can restore it if the user
        // cancels the "select_org" confirm.
        if (changedArgs.getChangeSet()[0].getNewValue() == null) {
            return;
        }
        DynamicObject orgDy = (DynamicObject) changedArgs.getChangeSet()[0].getOldValue();
        Long orgOld = orgDy == null ? 0 : orgDy.getLong("id");
        this.getPageCache().put("orgId", String.valueOf(orgOld));
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("select_org", this);
        this.getView().showConfirm(ResManager.loadKDString("切换行政组织后，当前已修改的内容将会丢失，是否继续？", "AdminorgFastChgPlugin_38", "odc-homs-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    /**
     * Returns the grid's focus row as-is. Callers other than parentChange use it without a range
     * check.
     */
    private int getFocusRow() {
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        return entryGrid.getEntryState().getFocusRow();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String key = eventArgs.getOperateKey();
        switch (key) {
            case "delete_one":
                openDelConfirm(key, 1);
                break;
            case "delete_all":
                EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
                openDelConfirm(key, entryGrid.getSelectRows().length);
                break;
            case "save":
                if (eventArgs.getOperationResult() != null && eventArgs.getOperationResult().isSuccess()) {
                    getView().returnDataToParent(getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"));
                    // The dirty flag is cleared before close, so closing after a successful save
                    // is not treated as leaving unsaved edits.
                    getModel().setDataChanged(false);
                    getView().close();
                }
                break;
            case "more_info":
                editParent(this.getModel(), this.getView());
            default:
                break;
        }
    }

    /**
     * Opens the focused row in homs_batchorgentityparent as a modal. If a stored
     * homs_batchorgentity record has this row's id and the same admin org, it opens that record by
     * pk. If the admin org differs, it opens without a pk and flags "adminorg_changed". If no
     * record is found, it opens with neither. The row's current data is always passed serialized.
     */
    private void editParent(IDataModel dataModel, IFormView formView) {
        EntryGrid entryEntity = this.getControl("entryentity");
        int row = entryEntity.getEntryState().getFocusRow();
        DynamicObject dynamicObject = dataModel.getDataEntity(true)
                .getDynamicObjectCollection("entryentity").get(row);
        long id = dynamicObject.getLong("id");
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId("homs_batchorgentityparent");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_batchorgentity");
        QFilter qFilter = new QFilter("id", "=", id);
        DynamicObject entry = hrBaseServiceHelper.queryOriginalOne("adminorg.id", qFilter);
        if (entry != null) {
            if (entry.getLong("adminorg.id") == dynamicObject.getLong("adminorg.id")) {
                formShowParameter.setPkId(id);
            } else {
                //行政组织变动了，通过自定义参数通知子界面
                formShowParameter.setCustomParam("adminorg_changed", "1");
            }
        }
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The whole row is serialized into "selectObject", so the child form can see unsaved edits
        // even when it also opens a stored pk.
        formShowParameter.setCustomParam("selectObject", SerializationUtils.toJsonString(dynamicObject));
        formShowParameter.setCustomParam("row", row);
        formShowParameter.setCustomParam("billid", this.getView().getFormShowParameter().getCustomParam("billid"));
        formShowParameter.setCustomParam("id", id);
        // The row must have an admin org, because its id is read directly and passed as a string.
        formShowParameter.setCustomParam("orgid", String.valueOf(dynamicObject.getDynamicObject("adminorg").getLong("id")));
        formShowParameter.setCustomParam("org_bsed", this.getView().getFormShowParameter().getCustomParam("org_bsed"));
        formShowParameter.setCustomParam("org", HRDyObjectPropUtil.getIdLongObject(dynamicObject.getDynamicObject("org")));
        formShowParameter.setCustomParam("iscard", "true");
        // The "entryentity_parent" action id routes the child's returned data into closedCallBack.
        formShowParameter.setCloseCallBack(new CloseCallBack(this.getPluginName(), "entryentity_parent"));
        formView.showForm(formShowParameter);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (HRStringUtils.equals(callBackId, "delete_one")) {
            EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                int row = entryGrid.getEntryState().getFocusRow();
                this.getModel().deleteEntryRow("entryentity", row);
            }
        } else if (HRStringUtils.equals(callBackId, "delete_all")) {
            EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                int[] rows = entryGrid.getEntryState().getSelectedRows();
                this.getModel().deleteEntryRows("entryentity", rows);
            }
        } else if (HRStringUtils.equals(callBackId, "select_org")) {
            // 先取出切换前的组织id，再清除缓存
            String orgId = this.getPageCache().get("orgId");
            getPageCache().remove("orgId");
            // On Yes the focused row is rebuilt from the newly chosen org's master data. On any
            // other answer the cached id is written back, which writes 0 when the row had no org
            // before; it is written inside an init bracket, so the switch is not asked again.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                this.updateEntryEntity();
            } else {
                EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
                int row = entryGrid.getEntryState().getFocusRow();
                this.getModel().beginInit();
                this.getModel().setValue("adminorg", Long.valueOf(orgId), row);
                this.getModel().endInit();
                this.getView().updateView("entryentity");
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // 更多信息的数据返回记录
        if (HRStringUtils.equals(actionId, "entryentity_parent")
                && returnData instanceof DynamicObject) {
            DynamicObject data = (DynamicObject) returnData;
            DynamicObjectCollection info = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            Optional<DynamicObject> changeEntry = info.stream().filter(entry -> entry.getLong("id") == data.getLong("id")).findFirst();
            if (changeEntry.isPresent()) {
                DynamicObject dynamicObject = changeEntry.get();
                DataEntityPropertyCollection entryEntityInfo = info.getDynamicObjectType().getProperties();
                entryEntityInfo.forEach(prop -> {
                    // 逐个属性复制返回的数据
                    String propName = prop.getName();
                    if (!propName.equals("multilanguagetext") && data.containsProperty(propName)) {
                        // Values are set on the entry object directly, not through model.setValue,
                        // and the grid is refreshed once afterwards.
                        dynamicObject.set(propName, data.get(propName));
                    }
                });
                // 最后再更新这个view 变更entry 的数据
                this.getView().updateView("entryentity");
            }
        }

    }

    /**
     * After a confirmed org switch, overwrites the focused row with the master data of the newly
     * chosen org. Each shared property is copied, with base data reduced to its id. The row then
     * gets a fresh id, its parent fields are reset, and its type, scene and billid are set again,
     * all inside one beginInit/endInit bracket.
     */
    private void updateEntryEntity() {
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        int row = entryGrid.getEntryState().getFocusRow();
        DynamicObjectCollection entryCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        Long orgId = entryCollection.get(row).getLong("adminorg.id");
        DynamicObject dy = AdminOrgBatchChgHelper.getOrgDyById(orgId);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        DataEntityPropertyCollection entryEntityInfo = entryCollection.getDynamicObjectType().getProperties();
        entryEntityInfo.forEach(prop -> {
            String propName = prop.getName();
            if (!propName.equals("multilanguagetext") && dy.containsProperty(propName)) {
                Object obj = dy.get(propName);
                if (obj instanceof DynamicObject) {
                    model.setValue(propName, ((DynamicObject) obj).getLong("id"), row);
                } else {
                    model.setValue(propName, dy.get(propName), row);
                }
            }
        });
        // A new id is drawn so the row no longer matches any stored record of the org it used to
        // hold.
        model.setValue("id", ORM.create().genLongId("homs_batchorgentity"),row);
        // 一些需要单独清空的值
        this.getModel().setValue("old_parentorg", dy.getDynamicObject("parentorg") != null ? dy.getLong("parentorg.id") : null, row);
        this.getModel().setValue("oriparentorg_name", "");
        this.getModel().setValue("parentorg_name", "");
        Set<Long> addSet = getOrgChgAddSet();
        // The change type is chosen by whether the org appears among the parent bill's add
        // entries. Example: an org listed in entryentity_add gets 1010L, and any other org gets
        // 1020L. The scene lookup below uses the same choice.
        this.getModel().setValue("changetype", addSet.contains(dy.getLong("id")) ? OrgBatchChgBillConstants.CHANGE_TYPE_ADD : OrgBatchChgBillConstants.CHANGE_TYPE_PARENT, row);
        DynamicObject[] changesceneDys = this.getChangesceneByChgType(addSet.contains(dy.getLong("id")) ? OrgBatchChgBillConstants.CHANGE_TYPE_ADD : OrgBatchChgBillConstants.CHANGE_TYPE_PARENT);
        if (changesceneDys.length == 1) {
            this.getModel().setValue("changescene", changesceneDys[0].getLong("id"), row);
        }
        this.getModel().setValue("billid", this.getView().getFormShowParameter().getCustomParam("billid"), row);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * The count only decides between the confirm and the "select data" tip and fills the %s in the
     * message. The delete itself happens in confirmCallBack under the same key.
     */
    private void openDelConfirm(String deleteKey, int number) {
        if (number > 0) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(deleteKey, this);
            this.getView().showConfirm(ResManager.loadKDString("删除选中的数据后将无法恢复（选中条数：%s），确定要删除吗？", "AdminorgBatchChgPlugin_8", "odc-homs-formplugin", new Object[]{number}), MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBackListener);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AdminorgBatchChgPlugin_9", "odc-homs-formplugin", new Object[0]));
        }

    }

    // 获取变更选项里面的新增的组织
    public Set<Long> getOrgChgAddSet() {
        IFormView parentView = this.getView().getParentView();
        DynamicObjectCollection addEntity = parentView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity_add");
        Set<Long> addSet = new HashSet<>();
        if (addEntity != null) {
            addEntity.stream().forEach(dynamicObject -> {
                if (dynamicObject.getLong("add_adminorg") != 0) {
                    addSet.add(dynamicObject.getLong("add_adminorg"));
                }
            });
        }
        return addSet;
    }


    //查询变更场景
    public DynamicObject[] getChangesceneByChgType(Long chgTypeId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("haos_changescene");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", '1');
        QFilter qFilter = new QFilter("orgchangetype", "=", chgTypeId);
        return hrBaseServiceHelper.query(new QFilter[]{qFilter, statusFilter, enableFilter});
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        int rowIndex = beforeF7SelectEvent.getRow();
        DynamicObjectCollection entryDynColl = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        DynamicObject focusEntryDyn = entryDynColl.get(rowIndex);
        switch (fieldKey) {
            case "changescene":
                //按变更类型过滤场景
                QFilter changeTypeFilter = new QFilter("orgchangetype.id", "=", focusEntryDyn.getLong("changetype.id"));
                beforeF7SelectEvent.getCustomQFilters().add(changeTypeFilter);
                beforeF7SelectEvent.getCustomQFilters().add(BaseDataHelper.getBaseDataFilter("haos_changescene", Collections.singletonList(focusEntryDyn.getDynamicObject("org").getLong("id"))));
                break;
            case "parentorg":
                Date effectDate = (Date) this.getView().getParentView().getModel().getValue("effdt");
                DynamicObject adminOrg = focusEntryDyn.getDynamicObject("adminorg");
                // The helper receives the parent view, the row's admin org and the event, and adds
                // the parent filters itself.
                AdminOrgBatchChgHelper.setParentFilter(this.getView().getParentView(), adminOrg, beforeF7SelectEvent);
                beforeF7SelectEvent.getCustomQFilters().add(BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail", Collections.singletonList(focusEntryDyn.getDynamicObject("org").getLong("id"))));
                beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("上级行政组织", "AdminorgFastChgPlugin_7", "odc-homs-formplugin", new Object[0]));
                break;
            case "adminorg":
                //组织F7过滤
                AdminOrgBatchChgHelper.filterF7Org(this.getView().getParentView(), beforeF7SelectEvent, null);
                AuthorizedOrgResult authorizedOrgResult = AdminOrgBatchChgHelper.getOrgAuth(getView());
                beforeF7SelectEvent.getCustomQFilters().add(BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail", Collections.singletonList(focusEntryDyn.getDynamicObject("org").getLong("id"))));
                // Without permission for all orgs, the list is further limited to the orgs whose
                // boid the user may access.
                if (!authorizedOrgResult.isHasAllOrgPerm()) {
                    List<Long> hasPermOrgList = authorizedOrgResult.getHasPermOrgs();
                    beforeF7SelectEvent.getCustomQFilters().add(new QFilter("boid", "in", hasPermOrgList));
                }
                break;
            case "changereason":
                //按变更场景和变更类型过滤
                OrgBatchBillChartListHelper.setChangeReasonF7Filter(beforeF7SelectEvent, rowIndex, this.getView());
                break;
            case "city":
                this.setCityF7Filter(beforeF7SelectEvent, rowIndex);
                break;
            case "corporateorg":
                //启用且正常的法人组织
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("oprsts", "=", "1"));
                beforeF7SelectEvent.getCustomQFilters().add(BaseDataHelper.getBaseDataFilter("hbss_lawentity", Collections.singletonList(focusEntryDyn.getDynamicObject("org").getLong("id"))));
                break;
            case "adminorglayer":
                beforeF7SelectEvent.getCustomQFilters().add(BaseDataHelper.getBaseDataFilter("haos_adminorglayer", Collections.singletonList(focusEntryDyn.getDynamicObject("org").getLong("id"))));
                break;
            case "adminorgfunction":
                beforeF7SelectEvent.getCustomQFilters().add(BaseDataHelper.getBaseDataFilter("haos_adminorgfunction", Collections.singletonList(focusEntryDyn.getDynamicObject("org").getLong("id"))));
            default:
                break;
        }
    }

    /**
     * When the row has a company area, this replaces the whole custom filter list with one country
     * filter. Without an area, the existing filters stay. The caption is set in both cases.
     */
    private void setCityF7Filter(BeforeF7SelectEvent beforeF7SelectEvent, int rowIndex) {
        final String country = "country";
        DynamicObject companyArea = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(rowIndex).getDynamicObject("companyarea");
        if (companyArea != null && companyArea.getLong("id") != 0) {
            QFilter qFilter = new QFilter(country, "=", companyArea.getLong("id"));
            List<QFilter> qFilters = new ArrayList();
            qFilters.add(qFilter);
            beforeF7SelectEvent.setCustomQFilters(qFilters);
        }

        beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("所在城市", "AdminorgFastChgPlugin_10", "odc-homs-formplugin", new Object[0]));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        //把缓存里面的计算结果传到操作里面
        Object cacheModel = this.getView().getFormShowParameter().getCustomParams().get("cacheModel");
        formOperate.getOption().setVariableValue("cacheModel", SerializationUtils.toJsonString(cacheModel));
        formOperate.getOption().setVariableValue("entryKey",EntryEntityEnum.parentEntry.getEntryKey());
    }

    /**
     * Recomputes parentorg_name for every row, not just the edited one. It gathers each row's
     * parent boid (0 when there is no parent) and asks the helper for this bill's full names while
     * passing the current entries, so unsaved edits are included. Rows with no name found get
     * null.
     */
    public void updateEntryFullName() {
        DynamicObjectCollection entryData = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        IFormView billView = OrgChgUtil.getView(this.getView());
        Date modifyTime = billView.getModel().getDataEntity().getDate("modifytime");
        long billId = billView.getModel().getDataEntity().getLong("id");
        // 1. 获取所有的 父组织 id
        Set<Long> parentBoIds = Sets.newHashSetWithExpectedSize(entryData.size());
        for (DynamicObject entry : entryData) {
            long parentOrgBoId = entry.getLong("parentorg.boid");
            parentBoIds.add(parentOrgBoId);
        }
        //2. 查询调整后的全名
        Map<Long, String> orgLongNameMap = AdminOrgBatchChgHelper.getThisBillOrgFullName(billId, parentBoIds, modifyTime, billView, entryData);
        //3. 赋值
        for (DynamicObject entry : entryData) {
            long parentOrgBoId = entry.getLong("parentorg.boid");
            // Values are set on the entry objects directly, and the grid is refreshed once after
            // the loop.
            entry.set("parentorg_name",orgLongNameMap.get(parentOrgBoId));
        }
        // 4. 更新视图
        this.getView().updateView("entryentity");
    }

}
