/*
 * Shared helpers for the merge and split org-chart pop-ups of the batch org adjustment bill.
 * Pop-up changes are stored as homs_batchorgentity rows keyed by bill id and admin org. They are
 * then read back to color chart nodes, to work out an org's current change type and to validate
 * merges, until dealUnSaveAndDeleteData confirms them. The remaining methods build show parameters
 * for the info, add and list pages. They also create or remove the status-A admin orgs behind orgs
 * added in a pop-up.
 */
package kd.hr.homs.business.domain.batchbill.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.orgchart.service.AdminOrgMagicHelper;
import kd.hr.homs.business.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.ChangeTypeEnum;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.ChgOrgInfoDto;
import kd.hr.homs.common.model.OrgCubeTreeNode;

/**
 * 批量调整单组织图弹窗（合并、拆分）的公共方法。
 * 弹窗中的调整先写成 homs_batchorgentity 的暂存记录：mergesplitstatus "0" 为待新增的记录，
 * "1" 为“确认时撤销该组织调整”的标记，"2" 为已确认的记录；确认时 dealUnSaveAndDeleteData 生效暂存记录。
 */
public final class AdminOrgBatchChartBaseHelper {
    /**
     * Every query this class runs on the staging entity filters by billid, so rows of different
     * bills never mix.
     */
    public static final HRBaseServiceHelper HAOS_ADMINORGDETAIL_HELPER = new HRBaseServiceHelper("haos_adminorgdetail");
    public static final HRBaseServiceHelper HOMS_BATCHORGENTITY_HELPER = new HRBaseServiceHelper("homs_batchorgentity");

    /**
     * Undo markers built by addToDeleteDataList carry only billid, adminorg and this status, with
     * no change type, which is why readers test the status before reading changetype.id.
     */
    private static final String UN_SAVE = "0";
    private static final String TO_DELETE = "1";
    private static final String SAVED = "2";

    private AdminOrgBatchChartBaseHelper() {
    }

    /** 变动场景为空时，带出该变动类型在组织范围内唯一的场景，以及该场景唯一的原因 */
    public static void initChangeSceneAndReason(IFormView view, Long changeTypeId, Long orgId) {
        IDataModel model = view.getModel();
        DynamicObject scene = model.getDataEntity().getDynamicObject("changescene");
        if (scene == null) {
            // Only audited (status C), enabled scenes of this change type that are visible to the
            // org are counted. A scene is filled in only when exactly one matches; two or more
            // leave the choice to the user.
            DynamicObject[] scenes = new HRBaseServiceHelper("haos_changescene").query(new QFilter[] {
                new QFilter("status", "=", "C"), new QFilter("enable", "=", "1"),
                new QFilter("orgchangetype.id", "=", changeTypeId),
                BaseDataHelper.getBaseDataFilter("haos_changescene", Collections.singletonList(orgId))});
            if (scenes.length == 1) {
                scene = scenes[0];
                model.setValue("changescene", scene);
            }
        }
        // The reason is derived only when a scene is known and no reason is set yet, so a reason
        // the user already picked is never replaced.
        if (scene != null && model.getDataEntity().getDynamicObject("changereason") == null) {
            initChangeReasonByChangeScene(model, scene, orgId);
        }
        // The reason field is enabled only once a scene is set, because
        // initChangeReasonByChangeScene limits reasons to those listed on the scene.
        view.setEnable(scene != null, "changereason");
    }

    /** 场景下在组织范围内可用的原因只有一个时带出该原因 */
    public static void initChangeReasonByChangeScene(IDataModel model, DynamicObject scene, Long orgId) {
        List<Long> reasonIds = new ArrayList<>();
        // Reason ids come from the scene's multi-select base-data rows (fbasedataid.id).
        scene.getDynamicObjectCollection("changereason").forEach(row -> reasonIds.add(row.getLong("fbasedataid.id")));
        DynamicObject[] reasons = new HRBaseServiceHelper("haos_orgchangereason").query(new QFilter[] {
            new QFilter("id", "in", reasonIds), new QFilter("enable", "=", "1"),
            BaseDataHelper.getBaseDataFilter("haos_orgchangereason", Collections.singletonList(orgId))});
        // As with scenes, a single enabled, org-visible reason is filled in; none or several leave
        // the field unchanged.
        if (reasons.length == 1) {
            model.setValue("changereason", reasons[0]);
        }
    }

    /** 调整信息、调整上级详情页的参数 */
    public static void setFormShowParameter(Long orgId, long entryId, String mergeSplit, BillShowParameter parameter,
        IFormView billView) {
        DynamicObject bill = billView.getModel().getDataEntity();
        // The page opens modally. Its custom params are the bill id, the entry id (0 when there is
        // no record yet), the org id as a string, the effective date in epoch milliseconds, the
        // bill org id and the merge/split flag.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("billid", bill.getLong("id"));
        parameter.setCustomParam("id", entryId);
        parameter.setCustomParam("orgid", String.valueOf(orgId));
        parameter.setCustomParam("org_bsed", getEffectDate(bill).getTime());
        parameter.setCustomParam("org", bill.getLong("org.id"));
        parameter.setCustomParam("mergeSplit", mergeSplit);
    }

    /**
     * Returns effdt, or the current date-time when the bill has none, so org_bsed always has a
     * timestamp.
     */
    private static Date getEffectDate(DynamicObject bill) {
        Date effdt = bill.getDate("effdt");
        return effdt == null ? HRDateTimeUtils.getNowDateTime() : effdt;
    }

    /** 该组织在本单的待新增记录，没有时为空 */
    public static DynamicObject getToBeSavedDataByOrgId(Long billId, Long orgId, String fields) {
        DynamicObject[] rows = HOMS_BATCHORGENTITY_HELPER.load(fields, new QFilter[] {new QFilter("billid", "=", billId),
            new QFilter("adminorg.id", "=", orgId), new QFilter("mergesplitstatus", "=", UN_SAVE)});
        // When several staged rows exist for the org, the last element that load returns is used.
        return rows.length == 0 ? null : rows[rows.length - 1];
    }

    /** 打开新增组织详情页编辑该记录 */
    public static BillShowParameter openEditAddPageForChart(long entryId, IFormView billView, String plugin,
        String mergeSplit) {
        BillShowParameter parameter = newAddOrgParameter(billView, plugin, mergeSplit);
        // The entry id is set both as primary key and as custom param id, so the add page opens
        // the existing staged row instead of a new one.
        parameter.setPkId(entryId);
        parameter.setCustomParam("id", entryId);
        return parameter;
    }

    /** 没有调整记录的组织：打开调整信息详情页 */
    public static BillShowParameter showPageWithEntry(Long orgId, IFormView billView, String plugin, String mergeSplit) {
        // Passing 0L as entry id marks that the org has no adjustment record yet; the close
        // callback comes back to the plug-in as add_orgInfo.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("homs_batchorgentityinfo");
        parameter.setCustomParam("iscard", "isCardTrue");
        parameter.setCloseCallBack(new CloseCallBack(plugin, "add_orgInfo"));
        setFormShowParameter(orgId, 0L, mergeSplit, parameter, billView);
        return parameter;
    }

    /** 选择组织类型后打开新增组织详情页 */
    public static BillShowParameter openAddOrgPage(IFormView billView, String plugin, ClosedCallBackEvent event,
        String mergeSplit) {
        BillShowParameter parameter = newAddOrgParameter(billView, plugin, mergeSplit);
        // The return data of the closed org-type picker becomes adminOrgTypeStdId for the add
        // page.
        parameter.setCustomParam("adminOrgTypeStdId", event.getReturnData());
        return parameter;
    }

    private static BillShowParameter newAddOrgParameter(IFormView billView, String plugin, String mergeSplit) {
        DynamicObject bill = billView.getModel().getDataEntity();
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("homs_batchorgentityadd");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // org_bsed gets the fallback date from getEffectDate, while billBsed passes the raw effdt,
        // which may be null.
        parameter.setCustomParam("org_bsed", getEffectDate(bill).getTime());
        parameter.setCustomParam("mergeSplit", mergeSplit);
        parameter.setCustomParam("billid", bill.getLong("id"));
        parameter.setCustomParam("billBsed", bill.getDate("effdt"));
        parameter.setCustomParam("billPageId", billView.getPageId());
        parameter.setCustomParam("org", bill.getLong("org.id"));
        // Both add-page openers share the add_org callback id, so the plug-in handles new and
        // edited added orgs in one place.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "add_org"));
        return parameter;
    }

    /** 删除组织的“撤销”标记 */
    public static void deleteToDeleteEntity(Long billId, long orgId) {
        // Removes only undo markers; staged and confirmed rows of the org stay.
        deleteByStatus(billId, Collections.singletonList(orgId), TO_DELETE);
    }

    /** 删除组织的暂存记录与撤销标记 */
    public static void deleteUnSaveEntity(Long billId, Collection<Long> orgIds) {
        deleteByStatus(billId, orgIds, UN_SAVE, TO_DELETE);
    }

    /** 只删除组织的暂存记录（暂存的停用记录除外），保留撤销标记 */
    public static void deleteTobeAddEntity(long billId, Set<Long> orgIds) {
        // Unlike deleteUnSaveEntity, only staged rows are removed, and staged disable records are
        // kept, so undo markers and pending disables survive.
        if (orgIds != null && !orgIds.isEmpty()) {
            HOMS_BATCHORGENTITY_HELPER.deleteByFilter(new QFilter[] {new QFilter("billid", "=", billId),
                new QFilter("adminorg.id", "in", orgIds), new QFilter("mergesplitstatus", "=", UN_SAVE),
                new QFilter("changetype.id", "!=", ChangeTypeEnum.DISABLE.getId())});
        }
    }

    private static void deleteByStatus(Long billId, Collection<Long> orgIds, String... statuses) {
        // A null or empty org set returns before any delete, so no delete is issued without an org
        // filter.
        if (orgIds == null || orgIds.isEmpty()) {
            return;
        }
        HOMS_BATCHORGENTITY_HELPER.deleteByFilter(new QFilter[] {new QFilter("billid", "=", billId),
            new QFilter("adminorg.id", "in", orgIds), new QFilter("mergesplitstatus", "in", Arrays.asList(statuses))});
    }

    /** 记下组织的撤销标记：确认时撤销本单中该组织的调整 */
    public static void addToDeleteDataList(Long billId, Collection<Long> orgIds) {
        // orgIds must not be null because its size is read. Each marker's adminorg is loaded with
        // only its id, and all markers are saved in one batch call.
        List<DynamicObject> rows = new ArrayList<>(orgIds.size());
        for (Long orgId : orgIds) {
            DynamicObject row = HOMS_BATCHORGENTITY_HELPER.generateEmptyDynamicObject();
            row.set("billid", billId);
            row.set("adminorg", HAOS_ADMINORGDETAIL_HELPER.queryOne("id", orgId));
            row.set("mergesplitstatus", TO_DELETE);
            rows.add(row);
        }
        HOMS_BATCHORGENTITY_HELPER.save(rows.toArray(new DynamicObject[0]));
    }

    public static void addToDeleteData(long billId, Long orgId) {
        addToDeleteDataList(billId, Collections.singletonList(orgId));
    }

    /** 本单（指定组织的）某些状态的记录，按创建顺序 */
    public static DynamicObjectCollection getEntryCol(Long billId, Collection<Long> orgIds, String fields,
        List<String> statuses) {
        // A null orgIds leaves out the org filter, so all rows of the bill with the given statuses
        // are returned.
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("billid", "=", billId));
        if (orgIds != null) {
            filters.add(new QFilter("adminorg.id", "in", orgIds));
        }
        filters.add(new QFilter("mergesplitstatus", "in", statuses));
        return HOMS_BATCHORGENTITY_HELPER.queryOriginalCollection(fields, filters.toArray(new QFilter[0]));
    }

    /** 本单的暂存记录与撤销标记，按创建顺序 */
    public static DynamicObject[] getUnSaveAndDeleteData(long billId, String fields) {
        // Staged rows and undo markers of the whole bill; dealUnSaveAndDeleteData processes them
        // in the order load returns them.
        return HOMS_BATCHORGENTITY_HELPER.load(fields, new QFilter[] {new QFilter("billid", "=", billId),
            new QFilter("mergesplitstatus", "in", Arrays.asList(UN_SAVE, TO_DELETE))});
    }

    /**
     * Org-restricted form used by getOrgChangeType and getOrgNodes. In both, a later row overrides
     * an earlier one for the same org.
     */
    public static DynamicObject[] getUnSaveAndDeleteData(Long billId, Set<Long> orgIds, String fields) {
        return HOMS_BATCHORGENTITY_HELPER.load(fields, new QFilter[] {new QFilter("billid", "=", billId),
            new QFilter("adminorg.id", "in", orgIds),
            new QFilter("mergesplitstatus", "in", Arrays.asList(UN_SAVE, TO_DELETE))});
    }

    /** 确认：撤销标记撤销本单中该组织已确认的调整，暂存记录转为已确认 */
    public static void dealUnSaveAndDeleteData(long billId, Set<Long> toSaveOrgIds, Set<Long> deleteOrgIds) {
        List<DynamicObject> toSave = new ArrayList<>();
        // Loads "*" so staged rows keep all their fields when saved back with the new status.
        for (DynamicObject row : getUnSaveAndDeleteData(billId, "*")) {
            long orgId = row.getLong("adminorg.id");
            if (TO_DELETE.equals(row.getString("mergesplitstatus"))) {
                // A marker deletes the org's confirmed rows in this bill except merge and split
                // rows, then deletes itself. For example, if org 7 has a marker and a confirmed
                // info row, both go, while a confirmed merge row of org 7 remains.
                HOMS_BATCHORGENTITY_HELPER.deleteByFilter(new QFilter[] {new QFilter("billid", "=", billId),
                    new QFilter("adminorg.id", "=", orgId), new QFilter("mergesplitstatus", "=", SAVED),
                    new QFilter("changetype.id", "not in", Arrays.asList(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE,
                        OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT))});
                HOMS_BATCHORGENTITY_HELPER.deleteByFilter(new QFilter("id", "=", row.getLong("id")).toArray());
                // Both id sets are supplied by the caller and only filled here. An org with both a
                // marker and a staged row ends up in both sets.
                deleteOrgIds.add(orgId);
            } else {
                row.set("mergesplitstatus", SAVED);
                toSave.add(row);
                toSaveOrgIds.add(orgId);
            }
        }
        // Deletes run at once for each marker, but staged rows are saved together after the loop
        // as status "2".
        HOMS_BATCHORGENTITY_HELPER.save(toSave.toArray(new DynamicObject[0]));
    }

    /** 弹窗中新增的组织（暂存的新增记录）保存时建其行政组织（暂存状态 A），合并、拆分才能以它为目标 */
    public static void saveAddMaster(DynamicObject entity) {
        // Only staged rows create an admin org; any other status returns without writing.
        if (!UN_SAVE.equals(entity.getString("mergesplitstatus"))) {
            return;
        }
        DynamicObject master = AdminOrgBatchChgHelper.getAdminorgDetailDy(entity);
        // id and boid are both set to the row's orgid, which is the id delAddMaster later deletes
        // by.
        master.set("id", entity.getLong("orgid"));
        master.set("boid", entity.getLong("orgid"));
        master.set("name", entity.get("name"));
        master.set("enable", entity.get("enable"));
        master.set("bsed", entity.get("bsed"));
        // Status A is what delAddMaster filters on, so only admin orgs created here, or others
        // still in status A, can be removed there.
        master.set("status", "A");
        HAOS_ADMINORGDETAIL_HELPER.saveOne(master);
    }

    /** 撤销弹窗中新增的组织：删除其暂存的新增记录，以及新增未确认到本单的组织所建的行政组织 */
    public static void delAddMaster(long billId, Set<Long> orgIds, boolean deleteAll) {
        if (orgIds == null || orgIds.isEmpty()) {
            return;
        }
        // First removes the orgs' staged add rows, leaving confirmed add rows in place.
        HOMS_BATCHORGENTITY_HELPER.deleteByFilter(new QFilter[] {new QFilter("billid", "=", billId),
            new QFilter("adminorg.id", "in", orgIds), new QFilter("changetype.id", "=", ChangeTypeEnum.ADD.getId()),
            new QFilter("mergesplitstatus", "=", UN_SAVE)});
        // Orgs whose add row is already confirmed in this bill keep their admin org, so they are
        // excluded from the delete below.
        List<Long> savedOrgIds = new ArrayList<>();
        for (DynamicObject row : HOMS_BATCHORGENTITY_HELPER.query("adminorg.id", new QFilter[] {
            new QFilter("billid", "=", billId), new QFilter("adminorg.id", "in", orgIds),
            new QFilter("changetype.id", "=", ChangeTypeEnum.ADD.getId()), new QFilter("mergesplitstatus", "=", SAVED)})) {
            savedOrgIds.add(row.getLong("adminorg.id"));
        }
        // Deletes the status-A admin orgs among orgIds, except those whose add row was confirmed
        // in this bill.
        HAOS_ADMINORGDETAIL_HELPER.deleteByFilter(new QFilter[] {new QFilter("id", "in", orgIds),
            new QFilter("status", "=", "A"), new QFilter("id", "not in", savedOrgIds)});
    }

    /** 组织在本单中已有的变动类型（单据分录叠加暂存记录），没有时为空 */
    public static DynamicObject getOrgChangeType(DynamicObject bill, Long orgId) {
        long typeId = 0L;
        // Entries are checked in the order add, info, parent, disable, and the last match is kept.
        // So an org in both the info and disable entries is reported as disable.
        for (BillEntryHelperEnum entry : Arrays.asList(BillEntryHelperEnum.addEntry, BillEntryHelperEnum.infoEntry,
            BillEntryHelperEnum.parentEntry, BillEntryHelperEnum.disableEntry)) {
            if (findEntryRow(bill, entry, orgId) != null) {
                typeId = entry.getChangeTypeId();
            }
        }
        // Staged rows then override the bill entries, the last row processed deciding. A marker
        // resets the type to 0, so an org whose latest row is a marker has no change type.
        for (DynamicObject row : getUnSaveAndDeleteData(bill.getLong("id"), Collections.singleton(orgId), "*")) {
            typeId = TO_DELETE.equals(row.getString("mergesplitstatus")) ? 0L : row.getLong("changetype.id");
        }
        // A type id of 0 returns null without a query; otherwise only id and name of the change
        // type are loaded.
        return typeId == 0L ? null : new HRBaseServiceHelper("haos_orgchangetype").queryOne("id,name", typeId);
    }

    private static DynamicObject findEntryRow(DynamicObject bill, BillEntryHelperEnum entry, long orgId) {
        // Bills whose type lacks this entry property return null instead of failing on the missing
        // collection.
        if (bill.getDynamicObjectType().getProperty(entry.getEntryKey()) == null) {
            return null;
        }
        // The add entry holds the org id in add_adminorg; the others use prefix plus _adminorg.id,
        // for example parent_adminorg.id. The first matching row is returned.
        String idKey = entry == BillEntryHelperEnum.addEntry ? "add_adminorg" : entry.getPrefix() + "_adminorg.id";
        for (DynamicObject row : bill.getDynamicObjectCollection(entry.getEntryKey())) {
            if (row.getLong(idKey) == orgId) {
                return row;
            }
        }
        return null;
    }

    /** 组织在本单有停用记录（单据分录或暂存的停用记录） */
    public static boolean existStopOrg(DynamicObject bill, Long orgId) {
        if (findEntryRow(bill, BillEntryHelperEnum.disableEntry, orgId) != null) {
            return true;
        }
        // Without a disable entry row, a staged disable record of this bill also counts; confirmed
        // rows do not.
        return HOMS_BATCHORGENTITY_HELPER.isExists(new QFilter("billid", "=", bill.getLong("id"))
            .and("adminorg.id", "=", orgId).and("mergesplitstatus", "=", UN_SAVE)
            .and("changetype.id", "=", ChangeTypeEnum.DISABLE.getId()));
    }

    /** 把停用列表的一行存为暂存的停用记录 */
    public static void buildDisableEntityDy(DynamicObject disableRow, Long billId) {
        DynamicObject row = HOMS_BATCHORGENTITY_HELPER.generateEmptyDynamicObject();
        // The list row's adminorg must be set, since its name is read for the staged row.
        DynamicObject adminOrg = disableRow.getDynamicObject("adminorg");
        row.set("billid", billId);
        row.set("adminorg", adminOrg);
        row.set("name", adminOrg.get("name"));
        row.set("parentorg", disableRow.get("parentorg"));
        row.set("adminorgtype", disableRow.get("adminorgtype"));
        row.set("tobedisableflag", disableRow.get("tobedisableflag"));
        row.set("changescene", disableRow.get("changescene"));
        row.set("changereason", disableRow.get("changereason"));
        row.set("changedescription", disableRow.get("changedescription"));
        row.set("index", disableRow.getInt("index"));
        row.set("org", disableRow.get("org"));
        // Only the id of the disable change type is loaded. The row is saved at once as staged,
        // and it becomes confirmed only when dealUnSaveAndDeleteData runs.
        row.set("changetype", new HRBaseServiceHelper("haos_orgchangetype").queryOne("id",
            ChangeTypeEnum.DISABLE.getId()));
        row.set("mergesplitstatus", UN_SAVE);
        HOMS_BATCHORGENTITY_HELPER.save(new DynamicObject[] {row});
    }

    /** 组织图节点：单据各调整分录中该组织的变动类型 */
    public static OrgCubeTreeNode buildOrgCube(DynamicObject bill, long orgId, String orgName, List<String> entryKeys,
        boolean nameFlag) {
        OrgCubeTreeNode node = new OrgCubeTreeNode(String.valueOf(orgId), orgName);
        // Every entry is tried in declaration order, but only those named in entryKeys; when
        // several match, the last one sets the node's type.
        for (BillEntryHelperEnum entry : BillEntryHelperEnum.values()) {
            if (entryKeys.contains(entry.getEntryKey()) && findEntryRow(bill, entry, orgId) != null) {
                ChangeTypeEnum type = changeType(entry.getChangeTypeId());
                node.setChangeTypeId(String.valueOf(entry.getChangeTypeId()));
                // nameFlag chooses between the change type's display name and its number.
                node.setChangeType(nameFlag ? type.getName() : type.getNumber());
            }
        }
        return node;
    }

    /**
     * Linear lookup by id over ChangeTypeEnum; returns null when no constant has that id.
     */
    private static ChangeTypeEnum changeType(long id) {
        for (ChangeTypeEnum type : ChangeTypeEnum.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    /** 组织图节点：单据调整分录叠加暂存记录的变动类型，带负责人与权限 */
    public static List<OrgCubeTreeNode> getOrgNodes(List<DynamicObject> orgs, IFormView billView) {
        DynamicObject bill = billView.getModel().getDataEntity(true);
        // Merge and split entries are left out, so being in a merge or split does not color a
        // node.
        List<String> entryKeys = Arrays.asList("entryentity_add", "entryentity_info", "entryentity_parent",
            "entryentity_disable");
        Map<Long, OrgCubeTreeNode> nodes = new HashMap<>();
        List<OrgCubeTreeNode> list = new ArrayList<>(orgs.size());
        for (DynamicObject org : orgs) {
            OrgCubeTreeNode node = buildOrgCube(bill, org.getLong("id"), org.getString("name"), entryKeys, false);
            nodes.put(org.getLong("id"), node);
            list.add(node);
        }
        // Only orgs in the list are queried, so every row maps to a node. Staged rows override the
        // entry-based type, and a marker clears the node to empty strings.
        for (DynamicObject row : getUnSaveAndDeleteData(bill.getLong("id"), nodes.keySet(), "*")) {
            OrgCubeTreeNode node = nodes.get(row.getLong("adminorg.id"));
            boolean marker = TO_DELETE.equals(row.getString("mergesplitstatus"));
            node.setChangeTypeId(marker ? "" : row.getString("changetype.id"));
            node.setChangeType(marker ? "" : ChangeTypeEnum.getNumberById(row.getLong("changetype.id")));
        }
        // Node order follows the input list, and the bill's modifytime is passed on to setOrgInfo.
        AdminOrgMagicHelper.setOrgInfo(list, bill.getDate("modifytime"));
        return list;
    }

    /** 合并弹窗的组织图：待合并组织、目标组织与图例 */
    public static void initOrgMerge(List<DynamicObject> toBeMergeOrgs, DynamicObject targetOrg, IFormView view,
        String eventName) {
        // The pop-up's parent view is the bill, whose data getOrgNodes reads.
        IFormView billView = view.getParentView();
        Map<String, Object> data = new HashMap<>();
        data.put("toBeMergeOrgList", getOrgNodes(toBeMergeOrgs, billView));
        // With no target chosen, targetOrg is sent as null instead of a node.
        data.put("targetOrg", targetOrg == null ? null
            : getOrgNodes(Collections.singletonList(targetOrg), billView).get(0));
        data.put("changeTypeVo", AdminOrgMagicHelper.getOrgChangeTypeVo());
        Map<String, Object> customData = new HashMap<>();
        customData.put("data", data);
        customData.put("eventName", eventName);
        customData.put("eventStatus", "init");
        // The control always gets eventStatus init, code 200 and an empty errorMessage around the
        // data.
        customData.put("code", "200");
        customData.put("errorMessage", "");
        customData.put("dataTime", new Date());
        CustomControl control = view.getControl("customcontrolap");
        control.setData(customData);
    }

    /** 打开组织列表弹窗（停用列表等），传入选中的组织与单据 */
    public static void openChartList(String formId, String callBackId, List<ChgOrgInfoDto> orgList, DynamicObject bill,
        String plugin, IFormView view, String openType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The DTO list is turned into JSON and parsed back, so the param holds a JSON array and
        // not the DTO objects.
        parameter.setCustomParam("selectOrg", JSON.parseArray(JSON.toJSONString(orgList)));
        parameter.setCustomParam("billid", bill.getLong("id"));
        parameter.setCustomParam("openType", openType);
        FormShowParameter own = view.getFormShowParameter();
        // The two validator keys are copied unchanged from this view's own show parameter.
        parameter.setCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY", own.getCustomParam("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
        parameter.setCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY",
            own.getCustomParam("OP_VALIDATOR_BILL_ORG_ALL_CHANGE_ORG_KEY"));
        parameter.setCloseCallBack(new CloseCallBack(plugin, callBackId));
        view.showForm(parameter);
    }

    /** 选择行政组织的列表：排除指定组织，本单新增的组织也可选 */
    public static ListShowParameter getListShowParameter(Set<Long> newOrgIds, Set<Long> excludeOrgIds, Long orgId,
        Date effectDate) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("haos_adminorgtreelistf7");
        parameter.setBillFormId("haos_adminorghrf7");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setLookUp(true);
        parameter.setShowTitle(false);
        parameter.setShowApproved(false);
        List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
        // Current, enabled orgs, limited by bsed when an effective date is given, or any org in
        // newOrgIds. So orgs added in this bill appear even if they are not yet current.
        QFilter valid = new QFilter("iscurrentversion", "=", "1").and("enable", "=", "1");
        if (effectDate != null) {
            valid.and("bsed", "<=", effectDate);
        }
        filters.add(valid.or("id", "in", newOrgIds));
        // The exclusion filter is added only when there is something to exclude.
        if (!excludeOrgIds.isEmpty()) {
            filters.add(new QFilter("id", "not in", excludeOrgIds));
        }
        // Finally restricts the list to admin orgs visible to the bill org.
        filters.add(BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail", Collections.singletonList(orgId)));
        return parameter;
    }

    /** 合并校验：目标组织、待合并组织、已在其他合并拆分中或本单停用的组织 */
    public static List<String> checkMergeOrg(DynamicObject bill, Set<Long> orgIds, long targetOrgId, Long oldTargetOrgId) {
        List<String> errors = new ArrayList<>();
        if (orgIds.isEmpty()) {
            // An empty selection is recorded but checking goes on, so the target checks can still
            // add errors.
            errors.add(ResManager.loadKDString("请选择待合并组织。", "AdminOrgBatchChartBaseHelper_0", "odc-homs-business"));
        }
        // Without a target the remaining checks cannot run, so the errors so far are returned.
        if (targetOrgId == 0L) {
            errors.add(ResManager.loadKDString("请选择合并后组织。", "AdminOrgBatchChartBaseHelper_1", "odc-homs-business"));
            return errors;
        }
        if (orgIds.contains(targetOrgId)) {
            errors.add(ResManager.loadKDString("合并后组织不能是待合并组织。", "AdminOrgBatchChartBaseHelper_2",
                "odc-homs-business"));
        }
        Set<Long> used = new HashSet<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_merge")) {
            // When editing an existing merge, the row whose merge_origin_id equals oldTargetOrgId
            // is skipped, so that merge's own orgs do not count as used.
            if (oldTargetOrgId == null || row.getLong("merge_origin_id") != oldTargetOrgId) {
                used.add(row.getLong("merge_target_org.id"));
                row.getDynamicObjectCollection("to_merge_org").forEach(org -> used.add(org.getLong("fbasedataid.id")));
            }
        }
        // Every split row counts, both the split org and its targets.
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_split")) {
            used.add(row.getLong("to_split_org.id"));
            row.getDynamicObjectCollection("split_target_org").forEach(org -> used.add(org.getLong("fbasedataid.id")));
        }
        Set<Long> all = new HashSet<>(orgIds);
        all.add(targetOrgId);
        // Only orgs found in the detail table are reported. A used org gets the conflict error; a
        // target that is not used but has a disable record gets the disable error. For example, if
        // org 5 is split in this bill and 9 has a disable entry, merging {5, 6} into 9 reports 5
        // and then 9.
        for (DynamicObject org : HAOS_ADMINORGDETAIL_HELPER.query("id,name", new QFilter("id", "in", all).toArray())) {
            if (used.contains(org.getLong("id"))) {
                errors.add(ResManager.loadKDString("行政组织“%s”已在本单其他合并或拆分中。", "AdminOrgBatchChartBaseHelper_3",
                    "odc-homs-business", org.getString("name")));
            } else if (org.getLong("id") == targetOrgId && existStopOrg(bill, targetOrgId)) {
                errors.add(ResManager.loadKDString("合并后组织“%s”在本单已停用。", "AdminOrgBatchChartBaseHelper_4",
                    "odc-homs-business", org.getString("name")));
            }
        }
        return errors;
    }

    public static DynamicObjectCollection queryOrgDetail(String fields, QFilter[] filters) {
        return HAOS_ADMINORGDETAIL_HELPER.queryOriginalCollection(fields, filters);
    }

    /** 组织图的状态：单据暂存时可编辑，否则只读 */
    public static Object getViewStatus(IFormView view) {
        IFormView billView = OrgChgUtil.getView(view);
        String status = billView == null ? null : billView.getModel().getDataEntity().getString("billstatus");
        // A missing bill view, an empty status or status A gives edit; any other status, for
        // example B, gives view.
        return status == null || status.isEmpty() || "A".equals(status) ? "edit" : "view";
    }
}
