/*
 * Replacement for the maker's template of an org tree list. The tree is built from the hooks a
 * subclass supplies: initializeTree shows the root (getRootNodeDyn) with its children; expanding a
 * node loads its children (queryCurTreeViewDynamicCollection under the tree, enable, date and status
 * filters and the permission filter, none for a user with no permitted org; leaf flags from
 * getCurChildDynCol); a search finds nodes (searchCurTreeNode, or searchHisTreeNode on a history
 * tree), loads the path to the first and focuses it; a node click filters the list by
 * buildNodeClickFilter.
 */
package kd.hr.hbp.formplugin.web.org.template;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.structproject.IStructProjectCapable;

public abstract class TreeListTemplateBase extends AbstractTreeListPlugin implements TreeNodeQueryListener {
    protected Log logger = LogFactory.getLog(getClass());
    protected String orgStructNumberProperty;
    protected int queryHisTreeDateCount;
    protected OrgTreeModel orgTreeModel;
    protected AuthorizedOrgResultWithSub permOrgResultWithSub;
    private final String nodeType;
    private final String parentField;
    private final String idField;
    private IStructProjectCapable structProjectCapable;

    protected TreeListTemplateBase(OrgTreeModel orgTreeModel, String nodeType, String parentField, String idField) {
        this.orgTreeModel = orgTreeModel;
        this.nodeType = nodeType;
        this.parentField = parentField;
        this.idField = idField;
    }

    public abstract QFilter getOrgTreeFilter();

    public abstract DynamicObject getCurVerTreeNodeDynInPerm(QFilter structLongNumberAndSubFilter, QFilter commonFilter);

    public abstract QFilter getOrgRootTreeFilter();

    protected abstract DynamicObject getRootNodeDyn();

    protected abstract DynamicObjectCollection queryCurTreeViewDynamicCollection(QFilter[] qFilters);

    protected abstract DynamicObjectCollection getCurChildDynCol(Set<Long> orgBoIdSet);

    protected abstract QFilter getSearchTreeStructFilter();

    protected abstract List<TreeNode> searchCurTreeNode(String searchText, QFilter structFilter);

    protected abstract QFilter getOrgEnableFilter();

    protected abstract QFilter buildNodeClickFilter(BuildTreeListFilterEvent event);

    protected abstract List<TreeNode> searchHisTreeNode(String searchText);

    protected abstract AuthorizedOrgResultWithSub getPermOrgResultWithSub();

    protected abstract QFilter getBsedFilter();

    protected abstract QFilter getDataStatusVersionFilter();

    /** The tree's structure entity. */
    public String getEntityName() {
        return orgTreeModel.getTreeEntityName();
    }

    public IStructProjectCapable getStructProjectCapable() {
        return structProjectCapable;
    }

    public void setStructProjectCapable(IStructProjectCapable structProjectCapable) {
        this.structProjectCapable = structProjectCapable;
    }

    /** No structure project is kept here, so there is no structure-project filter. */
    public QFilter getTreeStructProjectFilter() {
        return null;
    }

    /** No business root is configured here. */
    public QFilter getBizRootTreeFilter() {
        return null;
    }

    /** A fresh filter of admin-org rows (otclassify 1010); every row when the entity has no classification. */
    public QFilter getOrgClassifyQFilter() {
        return kd.bos.host.Meta.entity(getEntityName()).getProperty("otclassify") == null
            ? QFilter.of("1 = 1") : new QFilter("otclassify", "=", 1010L);
    }

    public TreeNode getRootNode() {
        return getTreeModel().getRoot();
    }

    /** History trees are not kept here. */
    public List<TreeNode> getHisTreeSearchDynCol(Long searchId, String parentProp, int dateCount, String orderBy) {
        throw new UnsupportedOperationException("no history trees in the stand-in");
    }

    /** The root row under the root filter: the topmost permitted one when the tree is limited by permission. */
    protected DynamicObject getCurTreeRootNodeDyn(String fields) {
        QFilter commonFilter = getOrgRootTreeFilter();
        if (orgTreeModel.isFilterTreePerm() && !getPermOrgResultWithSub().isHasAllOrgPerm()) {
            return getCurVerTreeNodeDynInPerm(TreeTemplateHelper.getOrgAndSubInPermFilter(getPermOrgResultWithSub(), idField), commonFilter);
        }
        return TreeTemplateHelper.getCurTreeRootNodeDynamicObj(getEntityName(), fields, null, commonFilter);
    }

    /** Each permitted org's long number, by org id. */
    protected Map<Long, String> getOrgSubStructLongNumberPermMap() {
        Map<Long, String> map = new LinkedHashMap<>();
        for (OrgSubInfo org : getPermOrgResultWithSub().getHasPermOrgsWithSub()) {
            map.put(org.getOrgId(), org.getStructLongNumber());
        }
        return map;
    }

    /** Marks each row a leaf unless it has children (getCurChildDynCol) under that parent field. */
    protected void setOrgLeaf(DynamicObjectCollection rows, String parentProp) {
        Set<Long> ids = rows.stream().map(row -> row.getLong("boid")).collect(Collectors.toSet());
        Set<Long> parents = getCurChildDynCol(ids).stream().map(row -> row.getLong(parentProp)).collect(Collectors.toSet());
        rows.forEach(row -> row.set("isleaf", !parents.contains(row.getLong("boid"))));
    }

    @Override
    public void initializeTree(EventObject e) {
        DynamicObject rootDyn = getRootNodeDyn();
        TreeView treeView = getTreeListView().getTreeView();
        if (rootDyn == null || treeView == null) {
            return;
        }
        TreeNode root = toNode(rootDyn, "");
        getTreeModel().setRoot(root);
        loadChildren(root);
        treeView.addNode(root);
        treeView.focusNode(root);
        getTreeModel().setCurrentNodeId(root.getId());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = getTreeListView().getTreeView();
        if (treeView != null) {
            treeView.addTreeNodeQueryListener(this);
        }
    }

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent e) {
        TreeNode node = getRootNode() == null ? null : getRootNode().getTreeNode(String.valueOf(e.getNodeId()));
        if (node != null && (node.getChildren() == null || node.getChildren().isEmpty())) {
            loadChildren(node);
            getTreeListView().getTreeView().updateNode(node);
        }
    }

    @Override
    public void search(SearchEnterEvent e) {
        List<TreeNode> found = orgTreeModel.isHisTree() ? searchHisTreeNode(e.getText())
            : searchCurTreeNode(e.getText(), getSearchTreeStructFilter());
        if (found == null || found.isEmpty() || getRootNode() == null) {
            return;
        }
        TreeNode target = found.get(0);
        TreeNode node = getRootNode();
        String[] path = target.getLongNumber().split("!");
        int from = getRootNode().getLongNumber().split("!").length;
        for (int i = from; i < path.length && node != null; i++) {
            if (node.getChildren() == null || node.getChildren().isEmpty()) {
                loadChildren(node);
            }
            getTreeListView().getTreeView().expand(node.getId());
            node = node.getTreeNode(childOnPath(node, path[i]), 1);
        }
        if (node != null) {
            getTreeListView().getTreeView().focusNode(node);
            getTreeModel().setCurrentNodeId(node.getId());
        }
    }

    /** The id of the node's child whose long number ends with that struct number. */
    private static String childOnPath(TreeNode node, String structNumber) {
        return node.getChildren() == null ? null : node.getChildren().stream()
            .filter(child -> child.getLongNumber() != null && child.getLongNumber().endsWith("!" + structNumber))
            .map(TreeNode::getId).findFirst().orElse(null);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        e.addQFilter(buildNodeClickFilter(e));
    }

    private void loadChildren(TreeNode node) {
        boolean limited = orgTreeModel.isFilterTreePerm() && !getPermOrgResultWithSub().isHasAllOrgPerm();
        QFilter permFilter = limited ? TreeTemplateHelper.getOrgAndSubInPermFilter(getPermOrgResultWithSub(), idField) : null;
        if (limited && permFilter == null) {
            return; // no permitted org: the placeholder root (getCurVerTreeNodeDynInPerm(null, ...)) has no children
        }
        QFilter[] filters = {new QFilter(parentField, "=", Long.valueOf(node.getId())), getOrgTreeFilter(),
            getOrgEnableFilter(), getBsedFilter(), getDataStatusVersionFilter(), permFilter};
        DynamicObjectCollection rows = queryCurTreeViewDynamicCollection(filters);
        if (rows == null) {
            return;
        }
        setOrgLeaf(rows, parentField);
        for (DynamicObject row : rows) {
            node.addChild(toNode(row, node.getId()));
        }
    }

    private TreeNode toNode(DynamicObject row, String parentId) {
        TreeNode node = new TreeNode(parentId, row.getString("id"), row.getString("name"), row.getString("boid"));
        node.setLongNumber(row.getString("structlongnumber"));
        node.setLeaf(row.getBoolean("isleaf"));
        node.setType(nodeType);
        return node;
    }
}
