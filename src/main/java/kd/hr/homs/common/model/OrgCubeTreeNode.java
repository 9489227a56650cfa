/*
 * Describes one node of the adjusted organisation chart. Each node holds its children, so a full
 * tree is reached from its root node. The id and parent id have no setters and can be set only
 * through the constructors; the other display fields can be changed later. The children list is
 * created with the node and is added to through its getter.
 */
package kd.hr.homs.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织魔方（调整后组织图）的节点，序列化后发给组织图控件
 */
public class OrgCubeTreeNode {
    private String id;
    private String text;
    private String parentId;
    private String oldName;
    private String changeType;
    private String changeTypeId;
    private String hasPermission;
    private String managerName;
    private String managerImg;
    /**
     * Created empty for each node with no setter, so children are only added in place and a node
     * with none yields an empty list, never null.
     */
    private List<OrgCubeTreeNode> children = new ArrayList<>();

    /**
     * Leaves every field null except the children list; id and parentId then stay null, because no
     * setter can change them.
     */
    public OrgCubeTreeNode() {
    }

    /**
     * Sets only id and text; parentId, changeType and hasPermission stay null.
     */
    public OrgCubeTreeNode(String id, String text) {
        this.id = id;
        this.text = text;
    }

    /**
     * Delegates to the two-argument constructor for id and text, then sets the parent link, change
     * type and permission flag, which is kept as a string, not a boolean.
     */
    public OrgCubeTreeNode(String id, String text, String parentId, String changeType, String hasPermission) {
        this(id, text);
        this.parentId = parentId;
        this.changeType = changeType;
        this.hasPermission = hasPermission;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getParentId() {
        return parentId;
    }

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getChangeTypeId() {
        return changeTypeId;
    }

    public void setChangeTypeId(String changeTypeId) {
        this.changeTypeId = changeTypeId;
    }

    public String getHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(String hasPermission) {
        this.hasPermission = hasPermission;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getManagerImg() {
        return managerImg;
    }

    public void setManagerImg(String managerImg) {
        this.managerImg = managerImg;
    }

    public List<OrgCubeTreeNode> getChildren() {
        return children;
    }
}
