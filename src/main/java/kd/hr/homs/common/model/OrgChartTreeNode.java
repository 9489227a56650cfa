/*
 * Extends the platform tree node with the organisation data the development map needs for one
 * node. String flags start as "" or "0", not null, so string comparisons on them work before any
 * setter runs. The display-field map is created with the node and has no setter, so callers fill
 * it through its getter.
 */
package kd.hr.homs.common.model;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

/**
 * 组织发展地图的树节点
 */
public class OrgChartTreeNode extends TreeNode {
    private String boid;
    /**
     * Starts as an empty string, not null, so a node that is never classified still compares as a
     * plain string.
     */
    private String otclassify = "";
    /**
     * 是否有上级："1"有，"0"无
     */
    private String isUphole = "0";
    /**
     * No setter exists; this map is created once per node and is filled in place through
     * getShowFields.
     */
    private Map<String, Object> showFields = new HashMap<>();
    /**
     * A boxed Boolean, so it stays null until set and must not be unboxed before then.
     */
    private Boolean virtualOrgFlag;
    /**
     * A primitive int, so an unset value reads as 0.
     */
    private int isPermOrg;
    /**
     * 组织类型id
     */
    private String adminOrgType;

    public String getBoid() {
        return boid;
    }

    public void setBoid(String boid) {
        this.boid = boid;
    }

    public String getOtclassify() {
        return otclassify;
    }

    public void setOtclassify(String otclassify) {
        this.otclassify = otclassify;
    }

    public String getIsUphole() {
        return isUphole;
    }

    public void setIsUphole(String isUphole) {
        this.isUphole = isUphole;
    }

    public Map<String, Object> getShowFields() {
        return showFields;
    }

    public Boolean getVirtualOrgFlag() {
        return virtualOrgFlag;
    }

    public void setVirtualOrgFlag(Boolean virtualOrgFlag) {
        this.virtualOrgFlag = virtualOrgFlag;
    }

    public int getIsPermOrg() {
        return isPermOrg;
    }

    public void setIsPermOrg(int isPermOrg) {
        this.isPermOrg = isPermOrg;
    }

    public String getAdminOrgType() {
        return adminOrgType;
    }

    public void setAdminOrgType(String adminOrgType) {
        this.adminOrgType = adminOrgType;
    }
}
