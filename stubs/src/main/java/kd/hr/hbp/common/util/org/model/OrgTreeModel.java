/*
 * Replacement for the maker's model of an org tree: the tree's structure entity, the main (org)
 * entity, whether it is a history tree, whether it is limited by the user's permission, and whether
 * a node's list includes its whole subtree.
 */
package kd.hr.hbp.common.util.org.model;

public class OrgTreeModel {
    private final String treeEntityName;
    private final String mainEntityName;
    private final boolean hisTree;
    private final boolean filterTreePerm;
    private boolean includeChild;

    public OrgTreeModel(String treeEntityName, String mainEntityName, boolean hisTree, boolean filterTreePerm,
        boolean includeChild) {
        this.treeEntityName = treeEntityName;
        this.mainEntityName = mainEntityName;
        this.hisTree = hisTree;
        this.filterTreePerm = filterTreePerm;
        this.includeChild = includeChild;
    }

    public String getTreeEntityName() {
        return treeEntityName;
    }

    public String getMainEntityName() {
        return mainEntityName;
    }

    public boolean isHisTree() {
        return hisTree;
    }

    public boolean isFilterTreePerm() {
        return filterTreePerm;
    }

    public boolean isIncludeChild() {
        return includeChild;
    }

    public void setIncludeChild(boolean includeChild) {
        this.includeChild = includeChild;
    }
}
