/*
 * Stand-in host: the tree-list part of a view, the control "treeview" of its layout and a plain
 * tree model holding the root and the current node id. Focusing the root makes it the current node;
 * refreshing the tree clears it and fires the view's initializeTree again.
 */
package kd.bos.mvc.list;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.ITreeModel;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;

public class TreeListView implements ITreeListView, ITreeModel {
    private final TreeView treeView;
    private TreeNode root;
    private Object currentNodeId;
    private FormView view;

    public TreeListView(TreeView treeView) {
        this.treeView = treeView;
    }

    public TreeListView(FormView view, TreeView treeView) {
        this(treeView);
        this.view = view;
    }

    @Override
    public void focusRootNode() {
        if (root != null) {
            currentNodeId = root.getId();
            treeView.focusNode(root);
        }
    }

    @Override
    public void refreshTreeView() {
        treeView.deleteAllNodes();
        for (IFormPlugin plugin : view.getPlugins()) {
            if (plugin instanceof AbstractTreeListPlugin) {
                ((AbstractTreeListPlugin) plugin).initializeTree(new EventObject(view));
            }
        }
    }

    @Override
    public TreeView getTreeView() {
        return treeView;
    }

    @Override
    public ITreeModel getTreeModel() {
        return this;
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }

    @Override
    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    @Override
    public void setCurrentNodeId(Object nodeId) {
        this.currentNodeId = nodeId;
    }
}
