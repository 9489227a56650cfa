/*
 * Builds the organization tree as it would look after a batch adjustment bill takes effect, and
 * sends it to the bill's custom chart control. showOrgCubeView loads the current, enabled admin
 * orgs in the bill's org scope and overlays each adjustment entry through mark and rename. It can
 * prune the tree to changed orgs and their ancestors, then links children to parents. setOrgInfo
 * fills permission and manager fields, and the change-type legend is attached. refreshOrgCubeView
 * replays the build from a root id kept in the page cache under exchange_root. returnToList
 * switches the page back to the adjustment list.
 */
package kd.hr.homs.business.domain.orgchart.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.common.constants.batchchg.ChangeTypeEnum;
import kd.hr.homs.common.model.OrgCubeTreeNode;

/**
 * 批量调整单的组织魔方：按单据的调整分录构建调整后的组织架构图，发给单据上的组织图控件
 */
public final class AdminOrgMagicHelper {
    private static final String CUSTOM_CONTROL = "customcontrolap";
    private static final String EXCHANGE_ROOT = "exchange_root";
    /** 查询权限项 */
    private static final String PERM_ITEM_QUERY = "47150e89000000ac";

    private AdminOrgMagicHelper() {
    }

    /** 节点的负责人信息与查看权限 */
    public static void setOrgInfo(List<OrgCubeTreeNode> nodes, Date modifyTime) {
        // Permission is resolved once, for the fixed query permission item, and then reused for
        // every node.
        AuthorizedOrgResult auth = AdminOrgBatchChgHelper.getOrgAuthByPermItemId(PERM_ITEM_QUERY);
        for (OrgCubeTreeNode node : nodes) {
            // Because && binds tighter than ||, this reads: all-org permission, or (id present and
            // id permitted). A node with a null id is therefore permitted only under all-org
            // permission, and a non-numeric id makes Long.valueOf throw.
            boolean permitted = auth.isHasAllOrgPerm() || node.getId() != null
                && auth.getHasPermOrgs().contains(Long.valueOf(node.getId()));
            node.setHasPermission(permitted ? "1" : "0");
            // Null manager name and image become empty strings, so every node carries both fields.
            if (node.getManagerName() == null) {
                node.setManagerName("");
            }
            if (node.getManagerImg() == null) {
                node.setManagerImg("");
            }
        }
    }

    /** 组织图图例：各变动类型的编码与名称 */
    public static Object getOrgChangeTypeVo() {
        List<Map<String, String>> vo = new ArrayList<>();
        for (ChangeTypeEnum type : ChangeTypeEnum.values()) {
            Map<String, String> item = new HashMap<>();
            item.put("number", type.getNumber());
            item.put("name", type.getName());
            vo.add(item);
        }
        return vo;
    }

    /** 以缓存的根组织（没有时为单据的顶级组织）重建组织魔方 */
    public static void refreshOrgCubeView(IFormView view, String eventName, String eventStatus) {
        String root = view.getPageCache().get(EXCHANGE_ROOT);
        // A missing cache entry maps to 0, which showOrgCubeView treats as showing every top-level
        // node; a non-numeric cached value makes parseLong throw.
        showOrgCubeView(view, root == null ? 0L : Long.parseLong(root), eventName, eventStatus);
    }

    /** 返回调整列表 */
    public static void returnToList(IFormView view) {
        view.getPageCache().put("isList", "1");
        view.setVisible(true, "chg_info");
        view.setVisible(false, "org_magic");
    }

    /**
     * 构建单据调整后的组织树：单据组织范围内现有的行政组织，叠加新增、调整上级、信息变更、停用、合并、拆分分录；
     * display_chgorg 勾选时只留调整过的组织及其上级。rootOrgId 为0时从顶级组织起。
     */
    public static void showOrgCubeView(IFormView view, long rootOrgId, String eventName, String eventStatus) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        // LinkedHashMap keeps the query order (by index) followed by entry order; because children
        // are attached while iterating this map, that order becomes sibling order in the output.
        Map<Long, OrgCubeTreeNode> nodes = new LinkedHashMap<>();
        // Child id to parent id, kept apart from the nodes so that adjustment entries can repoint
        // a parent before any linking happens.
        Map<Long, Long> parents = new HashMap<>();
        QFilter current = new QFilter("iscurrentversion", "=", "1").and("enable", "=", "1");
        // Only the current version of each enabled org inside the bill's org scope is loaded,
        // sorted by index.
        for (DynamicObject org : new HRBaseServiceHelper("haos_adminorgdetail").query("id,name,parentorg", new QFilter[] {
            current, BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail",
                Collections.singletonList(bill.getLong("org.id")))}, "index")) {
            nodes.put(org.getLong("id"), new OrgCubeTreeNode(org.getString("id"), org.getString("name")));
            parents.put(org.getLong("id"), org.getLong("parentorg.id"));
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_add")) {
            // An add row inserts a node keyed by add_adminorg. If that id already exists, put
            // replaces the node but keeps the key's original position in the LinkedHashMap.
            nodes.put(row.getLong("add_adminorg"), new OrgCubeTreeNode(String.valueOf(row.getLong("add_adminorg")),
                row.getString("add_name")));
            parents.put(row.getLong("add_adminorg"), row.getLong("add_parentorg.id"));
            mark(nodes, row.getLong("add_adminorg"), ChangeTypeEnum.ADD);
        }
        // Loop order matters: a later mark overwrites an earlier change type on the same node. For
        // example, an org that is both renamed and disabled ends up marked DISABLE.
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_info")) {
            rename(nodes, row.getLong("info_adminorg.id"), row.getString("info_name"));
            mark(nodes, row.getLong("info_adminorg.id"), ChangeTypeEnum.INFO);
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_parent")) {
            // If an org appears in both the info and parent entries, this second rename stores the
            // first new name as oldName.
            rename(nodes, row.getLong("parent_adminorg.id"), row.getString("parent_name"));
            // This overrides the parent from the org query, so the org moves under its new parent
            // when links are built. An id not in nodes only adds a parents entry, which linking
            // ignores.
            parents.put(row.getLong("parent_adminorg.id"), row.getLong("parent_parentorg.id"));
            mark(nodes, row.getLong("parent_adminorg.id"), ChangeTypeEnum.PARENT);
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_disable")) {
            mark(nodes, row.getLong("disable_adminorg.id"), ChangeTypeEnum.DISABLE);
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_merge")) {
            // The merge target and each merged-away org are all marked MERGE; ids not loaded into
            // nodes are skipped by mark.
            mark(nodes, row.getLong("merge_target_org.id"), ChangeTypeEnum.MERGE);
            row.getDynamicObjectCollection("to_merge_org").forEach(org -> mark(nodes, org.getLong("fbasedataid.id"),
                ChangeTypeEnum.MERGE));
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_split")) {
            mark(nodes, row.getLong("to_split_org.id"), ChangeTypeEnum.SPLIT);
            row.getDynamicObjectCollection("split_target_org").forEach(org -> mark(nodes, org.getLong("fbasedataid.id"),
                ChangeTypeEnum.SPLIT));
        }
        if (bill.getBoolean("display_chgorg")) {
            // Pruning runs after every loop has marked its entries, so it sees the final change
            // types.
            keepChangedWithAncestors(nodes, parents);
        }
        List<OrgCubeTreeNode> roots = new ArrayList<>();
        for (Map.Entry<Long, OrgCubeTreeNode> e : nodes.entrySet()) {
            // A missing parents entry yields null, and nodes.get(null) is null too. Orphans, and
            // orgs whose parent was pruned or lies outside the scope, therefore fall through to
            // the else branch. The identity check stops an org listed as its own parent from
            // becoming its own child.
            OrgCubeTreeNode parent = nodes.get(parents.get(e.getKey()));
            if (parent != null && parent != e.getValue()) {
                parent.getChildren().add(e.getValue());
            } else if (rootOrgId == 0L) {
                roots.add(e.getValue());
            }
        }
        // A root id absent from nodes, for example one pruned by display_chgorg, leaves roots
        // empty, so the control receives an empty node list.
        if (rootOrgId != 0L && nodes.containsKey(rootOrgId)) {
            roots.add(nodes.get(rootOrgId));
        }
        // Permission and blank-field fixups run over every node, including nodes that cannot be
        // reached from the chosen root.
        setOrgInfo(new ArrayList<>(nodes.values()), bill.getDate("modifytime"));
        Map<String, Object> data = new HashMap<>();
        data.put("nodes", roots);
        data.put("changeTypeVo", getOrgChangeTypeVo());
        Map<String, Object> customData = new HashMap<>();
        customData.put("data", data);
        customData.put("eventName", eventName);
        customData.put("eventStatus", eventStatus);
        // The envelope sent to the control: data holds the nodes and the legend, alongside the
        // caller's event name and status and a fixed 200 code with an empty error message.
        customData.put("code", "200");
        customData.put("errorMessage", "");
        CustomControl control = view.getControl(CUSTOM_CONTROL);
        control.setData(customData);
    }

    /**
     * Sets the change code and type id on a loaded node; ids missing from nodes are ignored, and a
     * later call replaces an earlier type.
     */
    private static void mark(Map<Long, OrgCubeTreeNode> nodes, long orgId, ChangeTypeEnum type) {
        OrgCubeTreeNode node = nodes.get(orgId);
        if (node != null) {
            node.setChangeType(type.getNumber());
            node.setChangeTypeId(String.valueOf(type.getId()));
        }
    }

    private static void rename(Map<Long, OrgCubeTreeNode> nodes, long orgId, String name) {
        OrgCubeTreeNode node = nodes.get(orgId);
        // A null or empty new name leaves the node untouched, so oldName is set only when the text
        // is actually replaced.
        if (node != null && name != null && !name.isEmpty()) {
            node.setOldName(node.getText());
            node.setText(name);
        }
    }

    /**
     * Keeps each changed node together with its chain of ancestors. Example: with parents 3→2→1
     * and only node 3 marked, the walk from 3 keeps 3, 2 and 1; unmarked siblings are dropped.
     */
    private static void keepChangedWithAncestors(Map<Long, OrgCubeTreeNode> nodes, Map<Long, Long> parents) {
        Map<Long, OrgCubeTreeNode> kept = new HashMap<>();
        for (Map.Entry<Long, OrgCubeTreeNode> e : nodes.entrySet()) {
            if (e.getValue().getChangeType() != null) {
                // The walk stops at a null or unloaded parent, or at a node already kept, whose
                // ancestors were kept on an earlier walk. Stopping at kept nodes also ends cycles
                // in the parent data.
                for (Long id = e.getKey(); id != null && nodes.containsKey(id) && !kept.containsKey(id); id = parents.get(id)) {
                    kept.put(id, nodes.get(id));
                }
            }
        }
        // retainAll on the key set removes entries from the LinkedHashMap in place, so surviving
        // nodes keep their original order.
        nodes.keySet().retainAll(kept.keySet());
    }
}
