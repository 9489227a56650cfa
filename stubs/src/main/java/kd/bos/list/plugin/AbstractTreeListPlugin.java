/*
 * Stand-in for the platform's tree-list plug-in base. It holds the view's tree-list part, and wires
 * the tree's node clicks and searches to this plug-in when listeners are registered.
 */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.list.ITreeListView;
import kd.bos.list.ITreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.form.FormView;

public class AbstractTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener, SearchEnterListener {
    protected ITreeListView treeListView;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        treeListView = view instanceof FormView ? ((FormView) view).getTreeListView() : null;
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    public ITreeModel getTreeModel() {
        return treeListView.getTreeModel();
    }

    /** Fired by the host once the tree-list is created, before the listeners are registered. */
    public void initializeTree(EventObject e) {
    }

    /** Fired by the host on a node click of a tree list: the filters of the list for that node. */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = treeListView == null ? null : treeListView.getTreeView();
        if (treeView != null) {
            treeView.addTreeNodeClickListener(this);
            treeView.addSearchEnterListener(this);
        }
    }

    @Override
    public void search(SearchEnterEvent e) {
    }
}
