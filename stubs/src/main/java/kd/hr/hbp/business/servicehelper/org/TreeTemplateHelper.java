/*
 * Replacement for the maker's org-tree template helper over the stand-in store: a tree entity's rows
 * carry the org (idField), its parent (parentField) and the structure long number
 * ("structlongnumber", "!"-separated from the root down).
 */
package kd.hr.hbp.business.servicehelper.org;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.host.Store;
import kd.bos.list.ITreeModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.constants.org.OrgTreeSearchParam;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;

public final class TreeTemplateHelper {
    private static final String LONG_NUMBER = "structlongnumber";

    private TreeTemplateHelper() {
    }

    public static LocalDate date2LocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The topmost row (shortest long number) passing both filters, or null. */
    public static DynamicObject getCurTreeRootNodeDynamicObj(String entity, String fields, QFilter permFilter,
        QFilter commonFilter) {
        return Store.query(entity, fields, new QFilter[] {permFilter, commonFilter}, null).stream()
            .min(Comparator.comparingInt(row -> row.getString(LONG_NUMBER).split("!").length)).orElse(null);
    }

    /**
     * The rows of the permitted orgs, with the subtree of those granted with their subordinates; null
     * when no org is permitted.
     */
    public static QFilter getOrgAndSubInPermFilter(AuthorizedOrgResultWithSub perm, String idField) {
        QFilter filter = null;
        for (OrgSubInfo org : perm.getHasPermOrgsWithSub()) {
            QFilter one = org.isIncludeSub() && org.getStructLongNumber() != null
                ? new QFilter(LONG_NUMBER, "like", org.getStructLongNumber() + "%")
                : new QFilter(idField, "=", org.getOrgId());
            filter = filter == null ? one : filter.or(one);
        }
        return filter;
    }

    /** Adds the rows that are children of the node (parentKey = node id) as its child nodes. */
    public static void lazyCurTreeNodeChildren(DynamicObjectCollection rows, OrgTreeSearchParam param, TreeNode node,
        String idKey, String parentKey) {
        for (DynamicObject row : rows) {
            if (node.getId().equals(String.valueOf(value(row, parentKey))) && node.getTreeNode(String.valueOf(value(row, idKey)), 1) == null) {
                TreeNode child = new TreeNode(node.getId(), String.valueOf(value(row, idKey)),
                    row.containsProperty("name") ? row.getString("name") : null);
                child.setLongNumber(row.getString(LONG_NUMBER));
                child.setLeaf(row.getBoolean("isleaf"));
                node.addChild(child);
            }
        }
    }

    /** A query row's value of a field, or of its alias (the part before ".id"). */
    private static Object value(DynamicObject row, String key) {
        return row.containsProperty(key) || key.indexOf('.') < 0 ? row.get(key) : row.get(key.substring(0, key.indexOf('.')));
    }

    /** Adds a node for each row passing the filters: id, parent, name, long number, boid as data. */
    public static void assemblyCurTreeSearchNodes(List<TreeNode> nodes, String entity, String fields, String parentKey,
        QFilter[] filters, String orderBy) {
        for (DynamicObject row : Store.query(entity, fields, filters, orderBy)) {
            TreeNode node = new TreeNode(row.getString(parentKey), row.getString("id"), row.getString("name"));
            node.setLongNumber(row.getString(LONG_NUMBER));
            node.setData(row.getString("boid"));
            nodes.add(node);
        }
    }

    /** The long numbers of the rows passing the filters. */
    public static List<String> getAllPermissionStructLongNumbers(String entity, QFilter[] filters, String orderBy) {
        return Store.query(entity, LONG_NUMBER, filters, orderBy).stream().map(row -> row.getString(LONG_NUMBER))
            .collect(Collectors.toList());
    }

    /**
     * The orgs the list shows for the tree's current node: the node with its whole subtree when the
     * model includes children, else the node with its direct subordinates (directSub) or alone;
     * limited to the permitted orgs (with their subtrees) unless all are permitted.
     */
    public static List<Long> getAllOrgBoId(ITreeModel treeModel, OrgTreeModel orgTreeModel,
        AuthorizedOrgResultWithSub perm, Map<Long, String> permLongNumbers, QFilter treeFilter, String idField,
        boolean directSub, String parentField) {
        Object current = treeModel.getCurrentNodeId();
        if (current == null) {
            return new ArrayList<>();
        }
        String entity = orgTreeModel.getTreeEntityName();
        String fields = idField + " boid," + LONG_NUMBER;
        DynamicObject node = Store.query(entity, fields, new QFilter[] {new QFilter(idField, "=", Long.valueOf(current.toString()))}, null)
            .stream().findFirst().orElse(null);
        if (node == null) {
            return new ArrayList<>();
        }
        List<DynamicObject> rows = new ArrayList<>();
        rows.add(node);
        if (orgTreeModel.isIncludeChild()) {
            rows.addAll(Store.query(entity, fields, new QFilter[] {new QFilter(LONG_NUMBER, "like", node.getString(LONG_NUMBER) + "!%"), treeFilter}, null));
        } else if (directSub) {
            rows.addAll(Store.query(entity, fields, new QFilter[] {new QFilter(parentField, "=", node.getLong("boid")), treeFilter}, null));
        }
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            if (perm.isHasAllOrgPerm() || permLongNumbers.entrySet().stream().anyMatch(e -> e.getKey() == row.getLong("boid")
                || e.getValue() != null && isSubOf(perm, e.getKey()) && row.getString(LONG_NUMBER).startsWith(e.getValue() + "!"))) {
                ids.add(row.getLong("boid"));
            }
        }
        return new ArrayList<>(ids);
    }

    private static boolean isSubOf(AuthorizedOrgResultWithSub perm, long orgId) {
        return perm.getHasPermOrgsWithSub().stream().anyMatch(org -> org.getOrgId() == orgId && org.isIncludeSub());
    }
}
