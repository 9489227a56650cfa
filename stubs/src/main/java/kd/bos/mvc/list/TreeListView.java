/*
 * Stand-in host: the tree-list part of a view, the control "treeview" of its layout and a plain
 * tree model holding the root and the current node id.
 */
package kd.bos.mvc.list;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ITreeModel;

public class TreeListView implements ITreeListView, ITreeModel {
    private final TreeView treeView;
    private TreeNode root;
    private Object currentNodeId;

    public TreeListView(TreeView treeView) {
        this.treeView = treeView;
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
