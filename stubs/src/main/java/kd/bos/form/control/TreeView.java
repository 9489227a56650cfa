/*
 * Stand-in for the platform's tree view: the nodes added, shown, updated and focused nodes, and the
 * node-click, node-query and search listeners it fires.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();
    private TreeNode focusNode;
    private final List<TreeNodeQueryListener> queryListeners = new ArrayList<>();
    private final List<SearchEnterListener> searchListeners = new ArrayList<>();
    private final List<String> shownNodes = new ArrayList<>();
    private final List<TreeNode> updatedNodes = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public void deleteAllNodes() {
        nodes.clear();
        focusNode = null;
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void expand(String nodeId) {
    }

    public void focusNodeWithoutChildren(TreeNode node) {
        focusNode = node;
    }

    /** Fires a node click, as the user's click does. */
    public void treeNodeClick(String parentId, String nodeId) {
        for (TreeNodeClickListener listener : new ArrayList<>(listeners)) {
            listener.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public TreeNode getFocusNode() {
        return focusNode;
    }

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        queryListeners.add(listener);
    }

    public void addSearchEnterListener(SearchEnterListener listener) {
        searchListeners.add(listener);
    }

    public void showNode(String nodeId) {
        shownNodes.add(nodeId);
    }

    public void focusNode(TreeNode node) {
        focusNode = node;
    }

    public void updateNode(TreeNode node) {
        updatedNodes.add(node);
    }

    /** Host side: the user expands a node whose children are not loaded. */
    public void queryTreeNodeChildren(String parentId, String nodeId) {
        for (TreeNodeQueryListener listener : new ArrayList<>(queryListeners)) {
            listener.queryTreeNodeChildren(new TreeNodeEvent(this, parentId, nodeId));
        }
    }

    /** Host side: the user searches the tree for a text. */
    public void search(String text) {
        for (SearchEnterListener listener : new ArrayList<>(searchListeners)) {
            listener.search(new SearchEnterEvent(this, text));
        }
    }
}
