/*
 * Opens the homs_orgdifftreelist tree-and-list form over homs_orgdifftemp and checks the tree
 * root, child loading, node clicks, the include-children box and search, each together with the
 * list rows it leaves. The root and the rows depend on the current user's permitted orgs. User 8
 * starts at root org 100 and user 7 at org 101. User 9 has no permitted org and gets a placeholder
 * node with id 0 and no rows.
 */
package kd.hr.homs.formplugin.web.orgdifftemp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.homs.formplugin.web.TestHost;

class OrgDiffTreeListTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgdifftemp.json");
        RequestContext.get().setCurrUserId(8L);
    }

    /**
     * The form id selects the tree list form, and the bill form id names the records it lists.
     */
    private static ListView openTree() {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("homs_orgdifftreelist");
        param.setBillFormId("homs_orgdifftemp");
        return (ListView) FormView.open(param);
    }

    private static List<String> texts(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    @Test
    void treeShowsRootLoadsChildrenSearchesAndFiltersTheList() {
        ListView list = openTree();
        TreeNode root = list.getTreeListView().getRoot();
        assertEquals("集团", root.getText());
        assertEquals(java.util.Arrays.asList("研发部", "已停用部"), texts(root.getChildren()));
        // Before any click the list holds the root and its direct children, but not grandchild
        // 103.
        assertEquals(TestHost.setOf(100L, 101L, 102L), TestHost.ids(list));

        TreeView tree = list.getTreeListView().getTreeView();
        // The children of 101 are checked only after this request for them.
        tree.queryTreeNodeChildren("100", "101");
        assertEquals(java.util.Arrays.asList("研发一组"), texts(root.getTreeNode("101").getChildren()));

        tree.treeNodeClick("100", "101");
        assertEquals(TestHost.setOf(101L, 103L), TestHost.ids(list));

        // Clicking the root and then ticking chkincludechild widens the list to every descendant,
        // including 103 and 105.
        tree.treeNodeClick("", "100");
        list.getModel().setValue("chkincludechild", true);
        assertEquals(TestHost.setOf(100L, 101L, 102L, 103L, 105L), TestHost.ids(list));

        // The seeded long number 100!102!105 gives the path from root to the node. Search then
        // focuses 105 and makes it the list's current node.
        Store.seedJson("{homs_orgdiffstruct: [{adminorg: 105, parentorg: 102, structlongnumber: '100!102!105', level: 3}]}");
        tree.search("新设");
        assertEquals("105", tree.getFocusNode().getId());
        assertEquals("105", String.valueOf(list.getTreeListView().getCurrentNodeId()));
    }

    @Test
    void treeStartsAtTheTopPermittedOrg() {
        RequestContext.get().setCurrUserId(7L);
        ListView list = openTree();
        assertEquals("研发部", list.getTreeListView().getRoot().getText());
        assertEquals(TestHost.setOf(101L), TestHost.ids(list));
    }

    @Test
    void userWithoutAnyPermittedOrgGetsTheEmptyPlaceholder() {
        RequestContext.get().setCurrUserId(9L);
        ListView list = openTree();
        TreeNode root = list.getTreeListView().getRoot();
        assertEquals("未分配数据范围。", root.getText());
        assertEquals("0", root.getId());
        list.getTreeListView().getTreeView().queryTreeNodeChildren("", "0");
        assertNull(root.getChildren());
        assertEquals(TestHost.setOf(), TestHost.ids(list));
    }
}
