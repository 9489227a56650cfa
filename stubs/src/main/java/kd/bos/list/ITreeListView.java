/*
 * Stand-in for the platform's tree-list view: the tree control and its model.
 */
package kd.bos.list;

import kd.bos.form.control.TreeView;

public interface ITreeListView {
    TreeView getTreeView();

    ITreeModel getTreeModel();

    void focusRootNode();

    void refreshTreeView();
}
