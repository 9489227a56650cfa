/*
 * Represents one node of the development map tree sent to the chart. The children list nests
 * further nodes, and each node also holds the id of its parent. Integer flags default to 0, and
 * the display-field map starts as null.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 组织发展地图节点数据
 */
public class OrgChartData {
    private String id;
    /**
     * An int here, while the tree node model keeps the same flag as a string, so converting
     * between them must parse the value.
     */
    private int isUphole;
    /**
     * No initialiser, so it is null until set, unlike the map in the tree node model.
     */
    private Map<String, Object> showFields;
    private int isvirtualorg;
    private String parentId;
    /**
     * Starts empty, but the setter can swap in any list, null included.
     */
    private List<OrgChartData> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsUphole() {
        return isUphole;
    }

    public void setIsUphole(int isUphole) {
        this.isUphole = isUphole;
    }

    public Map<String, Object> getShowFields() {
        return showFields;
    }

    public void setShowFields(Map<String, Object> showFields) {
        this.showFields = showFields;
    }

    public int getIsvirtualorg() {
        return isvirtualorg;
    }

    public void setIsvirtualorg(int isvirtualorg) {
        this.isvirtualorg = isvirtualorg;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<OrgChartData> getChildren() {
        return children;
    }

    public void setChildren(List<OrgChartData> children) {
        this.children = children;
    }
}
