/*
 * Static helpers shared by the administrative organization batch change bill and its child pages.
 * They ask a remote HR permission service which organizations the current user may act on, and
 * they build F7 lookup filters that hide organizations disabled in the bill or placed below the
 * one being edited. They also react to field changes by clearing dependent fields or recomputing
 * full names. Full names and subordinate sets come from overlaying the bill's add, info, parent
 * and disable entries on the stored organization hierarchy and walking parent links. A JSON set of
 * organization boids disabled in this session is kept in the bill page's cache for the disable
 * validation to read.
 */
package kd.hr.homs.business.domain.batchbill.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.utils.OrgChgUtil;

/**
 * @Description 行政组织批量调整单公共方法
 */
public final class AdminOrgBatchChgHelper {
    /** 查询权限项 */
    private static final String PERM_ITEM_QUERY = "47150e89000000ac";
    private static final String BILL = "homs_orgbatchchgbill";
    private static final String ADMIN_ORG = "haos_adminorgdetail";
    private static final String ADMIN_ORG_HR = "haos_adminorghr";
    private static final String STRUCT_ENTRY = "struct_project_entry";
    private static final String SEPARATOR = "_";
    /**
     * Upper bound on parent links followed when building a full name, so a cyclic or very deep
     * hierarchy still ends after 50 levels.
     */
    private static final int MAX_DEPTH = 50;
    /** 编码规则可能用到的字段 */
    private static final String[] CODE_RULE_KEYS = {"org", "number", "adminorgtype", "adminorglayer",
        "adminorgfunction", "companyarea", "parentorg", "belongcompany", "city", "workplace"};

    private AdminOrgBatchChgHelper() {
    }

    /** 当前用户在实体字段上有权限的行政组织 */
    public static AuthorizedOrgResult getOrgAuth(String entityNumber, String propKey, String appId) {
        // Asks the remote HR permission service for the current user's organizations, passing the
        // app id, entity, the fixed query permission item, the field key and an empty parameter
        // map; the returned object is cast to AuthorizedOrgResult.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserAdminOrgs", new Object[] {RequestContext.get().getCurrUserId(), appId, entityNumber,
                PERM_ITEM_QUERY, propKey, new HashMap<String, Object>()});
    }

    /** 当前用户在批量调整单上有该权限项的行政组织 */
    public static AuthorizedOrgResult getOrgAuthByPermItemId(String permItemId) {
        // Same service call, but with the app fixed to homs, the entity fixed to the batch bill
        // and the field fixed to adminorg, so only the permission item varies.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserAdminOrgs", new Object[] {RequestContext.get().getCurrUserId(), "homs", BILL,
                permItemId, "adminorg", new HashMap<String, Object>()});
    }

    /** 单据该变动类型分录的下一个序号 */
    public static int getEntrySeq(IDataModel billModel, Long changeTypeId) {
        // Looks at every enum entry whose change type matches and takes the highest seq across
        // those entries' rows, then adds one; with no rows the result is 1, and with seqs 1 and 3
        // it is 4.
        int max = 0;
        for (BillEntryHelperEnum entry : BillEntryHelperEnum.values()) {
            if (entry.getChangeTypeId() == changeTypeId) {
                for (DynamicObject row : billModel.getDataEntity(true).getDynamicObjectCollection(entry.getEntryKey())) {
                    max = Math.max(max, row.getInt("seq"));
                }
            }
        }
        return max + 1;
    }

    /** 本单该组织的调整信息（info）或调整上级（parent）记录，没有时为空 */
    public static DynamicObject getOrgBillEntryDy(Long orgId, long billId, String prefix) {
        // Only the id field is loaded, filtered by bill, organization version id and the change
        // type mapped from the prefix; when several rows match, the first returned is used.
        DynamicObject[] rows = new HRBaseServiceHelper("homs_batchorgentity").query("id", new QFilter[] {
            new QFilter("billid", "=", billId), new QFilter("adminorg.id", "=", orgId),
            new QFilter("changetype.id", "=", BillEntryHelperEnum.getChangeTypeIdByPrefix(prefix))});
        return rows.length == 0 ? null : rows[0];
    }

    /** 记下本次停用的组织（boid），停用校验按 OP_VALIDATOR_BILL_ORG_DISABLE_KEY 取用 */
    public static void addDisableOrgIdIntoPageCache(Long boId, IFormView view) {
        // Read, modify, write of the whole JSON set; the set ignores a boid that is already
        // present, so adding it twice stores it once.
        Set<Long> boIds = getDisableOrgIds(view);
        boIds.add(boId);
        putDisableOrgIds(view, boIds);
    }

    public static void removeDisableOrgIdFromPageCache(Long boId, IFormView view) {
        Set<Long> boIds = getDisableOrgIds(view);
        // Removing a boid that is not in the set leaves it unchanged, but the set is still written
        // back to the cache.
        boIds.remove(boId);
        putDisableOrgIds(view, boIds);
    }

    private static Set<Long> getDisableOrgIds(IFormView view) {
        // The set lives in the page cache of the view OrgChgUtil.getView returns, while its key
        // comes from the passed view's own cache; a missing entry gives an empty set, and
        // LinkedHashSet keeps insertion order with no duplicates.
        String json = OrgChgUtil.getView(view).getPageCache().get(disableCacheKey(view));
        return json == null ? new LinkedHashSet<>() : new LinkedHashSet<>(JSON.parseArray(json, Long.class));
    }

    private static void putDisableOrgIds(IFormView view, Set<Long> boIds) {
        OrgChgUtil.getView(view).getPageCache().put(disableCacheKey(view), JSON.toJSONString(boIds));
    }

    private static String disableCacheKey(IFormView view) {
        // The passed page may store a custom key under this name; when it has none, the name
        // itself is used as the key.
        String key = view.getPageCache().get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY");
        return key == null ? "OP_VALIDATOR_BILL_ORG_DISABLE_KEY" : key;
    }

    /** 批量调整单各调整分录的记录，按组织boid（同一组织以后面的分录为准，停用最后） */
    public static Map<Long, DynamicObject> getEntryInfoMap(IFormView view) {
        // Entries are read in the fixed order add, info, parent, disable, and map.put overwrites,
        // so an organization in several entries maps to the latest one's row; a boid found in both
        // info and disable ends with its disable row.
        DynamicObject bill = OrgChgUtil.getView(view).getModel().getDataEntity(true);
        Map<Long, DynamicObject> map = new HashMap<>();
        for (BillEntryHelperEnum entry : Arrays.asList(BillEntryHelperEnum.addEntry, BillEntryHelperEnum.infoEntry,
            BillEntryHelperEnum.parentEntry, BillEntryHelperEnum.disableEntry)) {
            for (DynamicObject row : bill.getDynamicObjectCollection(entry.getEntryKey())) {
                // Add rows hold the organization id directly in add_adminorg, while the other
                // entries reach the boid through their prefix_adminorg reference.
                long boId = entry == BillEntryHelperEnum.addEntry ? row.getLong("add_adminorg")
                    : row.getLong(entry.getPrefix() + "_adminorg.boid");
                map.put(boId, row);
            }
        }
        return map;
    }

    /** 行政组织的完整数据 */
    public static DynamicObject[] getOrgDyCollectionByIds(List<Long> orgIds) {
        return new HRBaseServiceHelper(ADMIN_ORG).loadDynamicObjectArray(
            new QFilter("id", "in", orgIds).toArray());
    }

    /** 当前用户在本调整单上可调整的行政组织 */
    public static AuthorizedOrgResult getOrgAuth(IFormView view) {
        return getOrgAuth(BILL, "adminorg", HRPermUtil.getAppIdFromShowParam(view.getFormShowParameter()));
    }

    /** 删除未选上级的结构项目行 */
    public static void delNoneStructParent(IFormView view) {
        IDataModel model = view.getModel();
        // Pages without the structure project entry are left untouched.
        if (model.getProperty(STRUCT_ENTRY) == null) {
            return;
        }
        DynamicObjectCollection rows = model.getEntryEntity(STRUCT_ENTRY);
        // Walks from the last row to the first, so deleting a row never shifts the rows still to
        // be visited.
        for (int row = rows.size() - 1; row >= 0; row--) {
            if (rows.get(row).getDynamicObject("struct_parent_org") == null) {
                model.deleteEntryRows(STRUCT_ENTRY, row);
            }
        }
    }

    /** 所属区域变更：清空城市，清空不在新区域的工作地 */
    public static void propChgForCountryArea(PropertyChangedArgs e, IDataModel model, DynamicObject workplace, String entryKey) {
        // Only the first change in the set is used, and its row index decides which row's city and
        // workplace are updated.
        int row = e.getChangeSet()[0].getRowIndex();
        DynamicObject area = (DynamicObject) e.getChangeSet()[0].getNewValue();
        // City is always cleared because it belongs to the old area.
        model.setValue("city", null, row);
        // Workplace is kept only when the new area is set and equals the workplace's own company
        // area; clearing the area also clears the workplace.
        if (workplace != null && (area == null || workplace.getLong("companyarea.id") != area.getLong("id"))) {
            model.setValue("workplace", null, row);
        }
    }

    /** 城市变更：清空不在新城市的工作地 */
    public static void propChgForCity(PropertyChangedArgs e, IDataModel model, DynamicObject workplace, String entryKey) {
        int row = e.getChangeSet()[0].getRowIndex();
        DynamicObject city = (DynamicObject) e.getChangeSet()[0].getNewValue();
        // Workplace is kept only when the new city is set and equals the workplace's city.
        if (workplace != null && (city == null || workplace.getLong("city.id") != city.getLong("id"))) {
            model.setValue("workplace", null, row);
        }
    }

    /** 上级行政组织变更：按本单的调整刷新上级的完整名称 */
    public static void propChgForParentOrg(IFormView view, DynamicObject newParent, String entryKey, int row) {
        IDataModel model = view.getModel();
        // Pages without a parentorg_name field are skipped.
        if (model.getProperty("parentorg_name") == null) {
            return;
        }
        String fullName = null;
        if (newParent != null) {
            IFormView billView = OrgChgUtil.getView(view);
            DynamicObject bill = billView == null ? null : billView.getModel().getDataEntity();
            // Without a bill view, bill id 0 and a null modify time are passed, and a null parent
            // yields a null name.
            fullName = getThisBillOrgFullName(bill == null ? 0L : bill.getLong("id"), newParent.getLong("id"),
                bill == null ? null : bill.getDate("modifytime"), billView);
        }
        model.setValue("parentorg_name", fullName, row);
    }

    /** 结构项目上级变更：重算该行的完整名称 */
    public static void structProjectChg(IFormView view, PropertyChangedArgs e) {
        int row = e.getChangeSet()[0].getRowIndex();
        DynamicObject parent = (DynamicObject) e.getChangeSet()[0].getNewValue();
        DynamicObject entryRow = view.getModel().getEntryEntity(STRUCT_ENTRY).get(row);
        String name = view.getModel().getDataEntity().getString("name");
        // The new value is the parent's long name inside the row's structure project, plus _ and
        // this page's organization name; clearing the parent clears the long name.
        view.getModel().setValue("struct_long_name", parent == null ? null
            : structLongName(entryRow.getLong("struct_project.id"), parent.getLong("id")) + SEPARATOR + name, row);
    }

    /** 变更原因：本场景的原因中启用且管理组织可用的 */
    public static void setChangeReasonF7Filter(BeforeF7SelectEvent evt, IDataModel model, String prefix, Boolean isEntry) {
        DynamicObject scene = (DynamicObject) model.getValue(prefix + "changescene");
        List<Long> reasonIds = new ArrayList<>();
        if (scene != null) {
            // The allowed reason ids are exactly the scene's changereason list; with no scene the
            // list stays empty.
            scene.getDynamicObjectCollection("changereason").forEach(row -> reasonIds.add(row.getLong("fbasedataid.id")));
        }
        evt.getCustomQFilters().add(new QFilter("id", "in", reasonIds));
        evt.getCustomQFilters().add(new QFilter("enable", "=", "1"));
        DynamicObject org = (DynamicObject) model.getValue(prefix + "org");
        if (org != null) {
            // The organization scope filter is added only when an org is set and BaseDataHelper
            // returns a non-null filter.
            QFilter baseDataFilter = BaseDataHelper.getBaseDataFilter("haos_orgchangereason", org.getLong("id"));
            if (baseDataFilter != null) {
                evt.getCustomQFilters().add(baseDataFilter);
            }
        }
    }

    /** 城市：所选区域的城市 */
    public static void setCityF7Filter(BeforeF7SelectEvent evt, IDataModel model, String areaKey) {
        DynamicObject area = (DynamicObject) model.getValue(areaKey);
        // With no area chosen, no filter is added and every city can be picked.
        if (area != null) {
            evt.getCustomQFilters().add(new QFilter("country.id", "=", area.getLong("id")));
        }
    }

    /** 协作组织：当前版本，去掉本组织及已录入的协作组织 */
    public static void setCoopOrgTeamFilter(BeforeF7SelectEvent evt, IFormView view, String entityId, String key) {
        DynamicObject data = view.getModel().getDataEntity();
        Set<Long> excluded = new HashSet<>();
        // Excludes the page's own organization by boid, so it cannot be its own cooperation
        // partner.
        if (data.getDynamicObject("adminorg") != null) {
            excluded.add(data.getLong("adminorg.boid"));
        }
        for (DynamicObject row : data.getDynamicObjectCollection("cooprelentryentity")) {
            // Rows with the key field still empty are skipped so no null boid is added.
            if (row.getDynamicObject(key) != null) {
                excluded.add(row.getLong(key + ".boid"));
            }
        }
        evt.getCustomQFilters().add(new QFilter("iscurrentversion", "=", "1"));
        evt.getCustomQFilters().add(new QFilter("boid", "not in", excluded));
    }

    /**
     * 上级行政组织：去掉本组织及其下级（含本单调整后的下级）、本单停用的组织，只保留调整单生效日有效的版本
     */
    public static void setParentFilter(IFormView billView, DynamicObject adminOrg, BeforeF7SelectEvent evt) {
        DynamicObject bill = billView == null ? null : billView.getModel().getDataEntity();
        // Starts with every boid in the bill's disable entry.
        Set<Long> excluded = new HashSet<>(getBillDisableBoIds(bill));
        // a new org (boid 0) has no subordinates yet
        if (adminOrg != null && adminOrg.getLong("boid") != 0L) {
            // getChildBoIds returns the organization's own boid as well, so the organization, its
            // stored descendants and any organizations moved beneath it by this bill's parent
            // entry are all excluded.
            excluded.addAll(getChildBoIds(adminOrg.getLong("boid"), getBillParentMoves(bill)));
        }
        evt.getCustomQFilters().add(new QFilter("boid", "not in", excluded));
        Date effdt = bill == null ? null : bill.getDate("effdt");
        if (effdt != null) {
            // Keeps only versions valid on the bill's effective date (bsed <= effdt <= bsled);
            // without an effective date no date filter is added.
            evt.getCustomQFilters().add(new QFilter("bsed", "<=", effdt).and("bsled", ">=", effdt));
        }
    }

    /** 上级行政组织F7参数：查询日期、调整单id及页面，以带出本单新增的组织 */
    public static void setParentF7CustomParams(IFormView billView, FormShowParameter showParameter) {
        // Without a bill view no custom parameters are set.
        if (billView == null) {
            return;
        }
        DynamicObject bill = billView.getModel().getDataEntity();
        showParameter.setCustomParam("searchdate", bill.getDate("effdt"));
        showParameter.setCustomParam("billid", bill.getLong("id"));
        showParameter.setCustomParam("billpageid", billView.getPageId());
    }

    /** 结构项目上级：所在行结构项目中的组织 */
    public static void showStructParentOrgF7(BeforeF7SelectEvent evt, IFormView view) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(STRUCT_ENTRY);
        // A row index outside the entry falls back to project id 0.
        long projectId = evt.getRow() >= 0 && evt.getRow() < rows.size() ? rows.get(evt.getRow()).getLong("struct_project.id") : 0L;
        List<Long> members = new ArrayList<>();
        for (DynamicObject struct : loadStruct(new QFilter("structproject", "=", projectId))) {
            members.add(struct.getLong("adminorg.id"));
        }
        evt.getCustomQFilters().add(new QFilter("id", "in", members));
    }

    /** 按组织类型标准显示字段：公司、集团才有法人主体 */
    public static void setOrgInfoViewByType(long orgTypeStdId, IFormView view) {
        // The corporate organization field is shown only when the type standard id is in the
        // company and group set.
        view.setVisible(AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(orgTypeStdId), "corporateorg");
    }

    /** 按组织类型标准控制锚点，与字段的显示一致 */
    public static void anchorCtlByType(int orgTypeStdId, IFormView view) {
        // The int id widens to long and reuses the field visibility rule, so anchors and fields
        // always agree.
        setOrgInfoViewByType(orgTypeStdId, view);
    }

    /** 组织在本单中的完整名称 */
    public static String getThisBillOrgFullName(long billId, long orgId, Date modifyTime, IFormView billView) {
        // Wraps the single id in a one-element list and takes its name from the map; an id of 0
        // yields null.
        return getThisBillOrgFullName(billId, Collections.singletonList(orgId), modifyTime, billView).get(orgId);
    }

    /**
     * 组织在本单中的完整名称（由顶层到本组织，以 _ 连接）：库中的上下级关系叠加本单新增、改名及调整上级后的结果
     */
    public static Map<Long, String> getThisBillOrgFullName(long billId, Collection<Long> orgIds, Date modifyTime, IFormView billView) {
        return getThisBillOrgFullName(billId, orgIds, modifyTime, billView, null);
    }

    /** 同上，entries（调整上级列表的行）中组织的名称与新上级优先于本单 */
    public static Map<Long, String> getThisBillOrgFullName(long billId, Collection<Long> orgIds, Date modifyTime,
        IFormView billView, DynamicObjectCollection entries) {
        // Rows from the caller's list are keyed by organization version id and take precedence
        // over everything else.
        Map<Long, DynamicObject> entryRows = new HashMap<>();
        if (entries != null) {
            entries.forEach(row -> entryRows.put(row.getLong("adminorg.id"), row));
        }
        // Uses the bill open on the page when there is one, otherwise loads the bill by id; a
        // missing bill leaves both overlay maps empty.
        DynamicObject bill = billView != null ? billView.getModel().getDataEntity()
            : new HRBaseServiceHelper(BILL).loadSingle(billId);
        Map<Long, DynamicObject> addRows = new HashMap<>();
        Map<Long, DynamicObject> chgRows = new HashMap<>();
        if (bill != null) {
            // Add rows are keyed by the organization id held in add_adminorg.
            bill.getDynamicObjectCollection("entryentity_add").forEach(row -> addRows.put(row.getLong("add_adminorg"), row));
            // Info rows are read before parent rows, so when one boid appears in both, its parent
            // row is the one kept.
            for (String prefix : new String[] {"info", "parent"}) {
                for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_" + prefix)) {
                    chgRows.put(row.getLong(prefix + "_adminorg.boid"), row);
                }
            }
        }
        Map<Long, String> names = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            // Null and 0 ids are skipped and get no map entry.
            if (orgId == null || orgId == 0L) {
                continue;
            }
            List<String> path = new ArrayList<>();
            Long current = orgId;
            // Climbs from the organization toward the top, one level per pass, stopping at a
            // missing parent or after MAX_DEPTH levels.
            for (int depth = 0; current != null && current != 0L && depth < MAX_DEPTH; depth++) {
                DynamicObject parent;
                String name;
                DynamicObject addRow = addRows.get(current);
                DynamicObject entryRow = entryRows.get(current);
                // Priority per level: the caller's entry row, then this bill's add row, then the
                // stored record with this bill's info or parent change applied.
                if (entryRow != null) {
                    name = entryRow.getString("name");
                    // When the caller's row has no new parent, the stored parent of its
                    // organization is used.
                    parent = entryRow.getDynamicObject("parentorg") != null ? entryRow.getDynamicObject("parentorg")
                        : entryRow.getDynamicObject("adminorg").getDynamicObject("parentorg");
                } else if (addRow != null) {
                    name = addRow.getString("add_name");
                    parent = addRow.getDynamicObject("add_parentorg");
                } else {
                    DynamicObject org = new HRBaseServiceHelper(ADMIN_ORG).loadSingle(current);
                    if (org == null) {
                        // An id with no stored record ends the climb, and the names gathered so
                        // far are kept.
                        break;
                    }
                    name = org.getString("name");
                    parent = org.getDynamicObject("parentorg");
                    DynamicObject chgRow = chgRows.get(org.getLong("boid"));
                    if (chgRow != null) {
                        // The prefix (info or parent) comes from the row's entity type name after
                        // entryentity_, and it selects the name field.
                        String prefix = chgRow.getDynamicObjectType().getName().substring("entryentity_".length());
                        String chgName = chgRow.getString(prefix + "_name");
                        // An empty or null changed name keeps the stored name.
                        name = chgName == null || chgName.isEmpty() ? name : chgName;
                        // Only a parent row with a new parent set redirects the climb; an info row
                        // changes the name only.
                        if ("parent".equals(prefix) && chgRow.getDynamicObject("parent_parentorg") != null) {
                            parent = chgRow.getDynamicObject("parent_parentorg");
                        }
                    }
                }
                // Each name is inserted at the front, so the top level comes first; for C under B
                // under A, with B renamed to B2 in this bill, the result is A_B2_C.
                path.add(0, name);
                // The next level is looked up by the parent's version id.
                current = parent == null ? null : parent.getLong("id");
            }
            // Ids kept in the order given, because the result map is a LinkedHashMap.
            names.put(orgId, String.join(SEPARATOR, path));
        }
        return names;
    }

    /** 编码规则的上下文：以行政组织详情的形式带上编码规则用到的字段 */
    public static DynamicObject getAdminorgDetailDy(DynamicObject entity) {
        // Starts from an empty admin org detail object and copies only the code rule keys the
        // entity actually has; keys it lacks stay at their defaults.
        DynamicObject detail = new HRBaseServiceHelper(ADMIN_ORG).generateEmptyDynamicObject();
        for (String key : CODE_RULE_KEYS) {
            if (entity.containsProperty(key)) {
                detail.set(key, entity.get(key));
            }
        }
        return detail;
    }

    /**
     * 结构项目分录：组织在行政组织结构之外所属的结构项目及其上级；组织没有时（如新增的组织），随上级所属的结构项目
     */
    public static void setStructProjectEntry(IFormView view, boolean orgChange, boolean withParent) {
        IDataModel model = view.getModel();
        // Does nothing when the page has no structure entry or the entry already has rows, so
        // existing rows are never overwritten.
        if (model.getProperty(STRUCT_ENTRY) == null || !model.getEntryEntity(STRUCT_ENTRY).isEmpty()) {
            return;
        }
        DynamicObject data = model.getDataEntity();
        long boId = data.getDynamicObject("adminorg") == null ? 0L : data.getLong("adminorg.boid");
        // A new organization (boid 0) has no memberships of its own.
        List<DynamicObject> memberships = boId == 0L ? new ArrayList<>() : otherStructs(boId);
        // Inherits from the parent only when the organization has no memberships, withParent is
        // true and a parent is set.
        boolean asChild = memberships.isEmpty() && withParent && data.getDynamicObject("parentorg") != null;
        if (asChild) {
            memberships = otherStructs(data.getLong("parentorg.boid"));
        }
        DynamicObjectCollection rows = model.getEntryEntity(STRUCT_ENTRY);
        for (DynamicObject struct : memberships) {
            // structlongnumber is a !-separated list of ids; for 1!5!9, an own membership takes 5
            // as its parent and a membership inherited from the parent takes 9.
            String[] path = struct.getString("structlongnumber").split("!");
            long parentId = asChild ? Long.parseLong(path[path.length - 1])
                : path.length > 1 ? Long.parseLong(path[path.length - 2]) : 0L;
            // An own membership with a single segment yields parent 0 and adds no row.
            if (parentId == 0L) {
                continue;
            }
            long projectId = struct.getLong("structproject.id");
            DynamicObject row = rows.addNew();
            row.set("struct_project", struct.getDynamicObject("structproject"));
            row.set("struct_parent_org", new HRBaseServiceHelper(ADMIN_ORG_HR).loadSingle(parentId));
            // The long name is the parent's long name in that project, plus _ and the
            // organization's name.
            row.set("struct_long_name", structLongName(projectId, parentId) + SEPARATOR + data.getString("name"));
        }
    }

    /** 已保存的明细结构项目分录为空时，按主数据加载 */
    public static void setStructView(IFormView view) {
        // Loads from master data with parent fallback; like setStructProjectEntry, it leaves an
        // entry that already has rows untouched.
        setStructProjectEntry(view, false, true);
    }

    /** 行政组织F7：启用的当前版本，去掉本单停用的组织，另加 extraFilter；view 为调整单或其下的页面 */
    public static void filterF7Org(IFormView view, BeforeF7SelectEvent evt, QFilter extraFilter) {
        IFormView billView = OrgChgUtil.getView(view);
        DynamicObject bill = billView == null ? null : billView.getModel().getDataEntity();
        // Only the enabled current version of each organization is offered.
        evt.getCustomQFilters().add(new QFilter("iscurrentversion", "=", "1").and("enable", "=", "1"));
        // Organizations this bill disables are hidden, read from the bill page whether the passed
        // view is the bill or a child page.
        evt.getCustomQFilters().add(new QFilter("boid", "not in", getBillDisableBoIds(bill)));
        if (extraFilter != null) {
            evt.getCustomQFilters().add(extraFilter);
        }
    }

    /** 组织（版本id）及其全部下级的当前版本id */
    public static List<Long> getOrgAndChildren(Long orgId) {
        List<Long> ids = new ArrayList<>();
        // A null id or an unknown version gives an empty list.
        DynamicObject org = orgId == null ? null : new HRBaseServiceHelper(ADMIN_ORG).loadSingle(orgId);
        if (org == null) {
            return ids;
        }
        ids.add(orgId);
        // Passes no bill moves, so only the stored hierarchy counts; the organization's own boid
        // is removed so it is listed once, by the id given.
        Set<Long> boIds = getChildBoIds(org.getLong("boid"), Collections.emptyMap());
        boIds.remove(org.getLong("boid"));
        // Descendants are returned by their current version ids, after the given id.
        for (DynamicObject child : new HRBaseServiceHelper(ADMIN_ORG).loadDynamicObjectArray(
            new QFilter[] {new QFilter("boid", "in", boIds), new QFilter("iscurrentversion", "=", "1")})) {
            ids.add(child.getLong("id"));
        }
        return ids;
    }

    /** 行政组织（版本id）的主数据 */
    public static DynamicObject getOrgDyById(long orgId) {
        return new HRBaseServiceHelper(ADMIN_ORG).loadSingle(orgId);
    }

    /** 组织当前的协作关系 */
    public static DynamicObject[] getOldOrgCoopArr(long boId) {
        return new HRBaseServiceHelper("haos_adminorgcooprel").loadDynamicObjectArray(
            new QFilter[] {new QFilter("adminorg", "=", boId), new QFilter("enable", "=", "1")});
    }

    /** 上级行政组织（版本id）对应的当前版本id */
    public static Long getHisId(long parentId) {
        // Parent id 0 means no parent and maps to null.
        if (parentId == 0L) {
            return null;
        }
        DynamicObject parent = new HRBaseServiceHelper(ADMIN_ORG).loadSingle(parentId);
        // If the version is not found, or has no current version, the id passed in is returned
        // unchanged.
        if (parent == null) {
            return parentId;
        }
        DynamicObject current = new HRBaseServiceHelper(ADMIN_ORG).loadDynamicObject(
            new QFilter("boid", "=", parent.getLong("boid")).and("iscurrentversion", "=", "1"));
        return current == null ? parentId : current.getLong("id");
    }

    /** 本单停用的组织 */
    private static Set<Long> getBillDisableBoIds(DynamicObject bill) {
        Set<Long> boIds = new HashSet<>();
        // Bills whose type lacks the disable entry give an empty set.
        if (bill != null && bill.containsProperty("entryentity_disable")) {
            bill.getDynamicObjectCollection("entryentity_disable").forEach(row -> boIds.add(row.getLong("disable_adminorg.boid")));
        }
        return boIds;
    }

    /** 本单调整上级：组织 -> 新上级 */
    private static Map<Long, Long> getBillParentMoves(DynamicObject bill) {
        Map<Long, Long> moves = new HashMap<>();
        if (bill != null) {
            for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_parent")) {
                // Rows without a new parent are ignored, so they do not change the hierarchy.
                if (row.getDynamicObject("parent_parentorg") != null) {
                    moves.put(row.getLong("parent_adminorg.boid"), row.getLong("parent_parentorg.boid"));
                }
            }
        }
        return moves;
    }

    /** 组织及其下级（按调整后的上级）的boid */
    private static Set<Long> getChildBoIds(long boId, Map<Long, Long> moves) {
        // Builds a boid-to-parent-boid map from every current version, then lets the bill's moves
        // override stored parents.
        Map<Long, Long> parents = new HashMap<>();
        for (DynamicObject org : new HRBaseServiceHelper(ADMIN_ORG).loadDynamicObjectArray(
            new QFilter[] {new QFilter("iscurrentversion", "=", "1")})) {
            parents.put(org.getLong("boid"), org.getLong("parentorg.boid"));
        }
        parents.putAll(moves);
        Set<Long> result = new HashSet<>();
        result.add(boId);
        boolean grown = true;
        // Repeats full passes until one adds nothing; for stored B under A and C under B, with D
        // moved under C, starting at A gives {A, B, C, D}, and since the set only grows within the
        // map's keys the loop ends even on cycles.
        while (grown) {
            grown = false;
            for (Map.Entry<Long, Long> e : parents.entrySet()) {
                if (result.contains(e.getValue()) && result.add(e.getKey())) {
                    grown = true;
                }
            }
        }
        return result;
    }

    private static DynamicObject[] loadStruct(QFilter filter) {
        // Only enabled structure records effective now (bsed <= now <= bsled) are loaded.
        return new HRBaseServiceHelper("haos_adminorgstruct").loadDynamicObjectArray(
            new QFilter[] {filter, new QFilter("enable", "=", "1"), new QFilter("bsled", ">=", new Date()),
                new QFilter("bsed", "<=", new Date())});
    }

    /** 组织所属的、行政组织结构之外的结构项目 */
    private static List<DynamicObject> otherStructs(long boId) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject struct : loadStruct(new QFilter("adminorg", "=", boId))) {
            // The administrative organization structure itself is left out, so only other
            // structure projects remain.
            if (struct.getLong("structproject.id") != AdminOrgConstants.ADMINORG_STRUCT) {
                result.add(struct);
            }
        }
        return result;
    }

    /** 组织在结构项目中的完整名称 */
    private static String structLongName(long projectId, long boId) {
        DynamicObject[] structs = loadStruct(new QFilter("structproject", "=", projectId).and("adminorg", "=", boId));
        // With no membership in that project, the long name is an empty string.
        if (structs.length == 0) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (String id : structs[0].getString("structlongnumber").split("!")) {
            DynamicObject org = new HRBaseServiceHelper(ADMIN_ORG_HR).loadSingle(Long.parseLong(id));
            // Each id in structlongnumber is turned into that organization's name; an id with no
            // record keeps its numeric text.
            names.add(org == null ? id : org.getString("name"));
        }
        return String.join(SEPARATOR, names);
    }
}
