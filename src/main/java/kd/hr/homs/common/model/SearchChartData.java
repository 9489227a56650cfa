/*
 * Holds the query conditions of the organisation development map: a query date, organisation type,
 * organisation and cooperation-relation filters, the current root node and the previous current
 * node. The filter lists start as null while the extension map starts empty. Every getter returns
 * the stored object itself, the Date included, so changes made through a getter also change this
 * object.
 */
package kd.hr.homs.common.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织发展地图的查询条件
 */
public class SearchChartData {
    /**
     * Kept by reference; the setter neither copies nor checks it, so a null date stays null.
     */
    private Date dateField;
    private List<String> adminOrgTypes;
    private List<String> orgs;
    private List<String> coopRelTypes;
    private String currentOrgChartRootNodeId;
    /**
     * A separate string from currentOrgChartRootNodeId; this class does not tie the two values
     * together.
     */
    private String preCurrentNode;
    private List<ChartFilterConfig> chartFilterConfigs;
    /**
     * Non-null from construction so extension criteria can be added through the getter; the setter
     * swaps in the given map, null included.
     */
    private Map<String, List<String>> extSearchData = new HashMap<>();

    public Date getDateField() {
        return dateField;
    }

    public void setDateField(Date dateField) {
        this.dateField = dateField;
    }

    public List<String> getAdminOrgTypes() {
        return adminOrgTypes;
    }

    public void setAdminOrgTypes(List<String> adminOrgTypes) {
        this.adminOrgTypes = adminOrgTypes;
    }

    public List<String> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<String> orgs) {
        this.orgs = orgs;
    }

    public List<String> getCoopRelTypes() {
        return coopRelTypes;
    }

    public void setCoopRelTypes(List<String> coopRelTypes) {
        this.coopRelTypes = coopRelTypes;
    }

    public String getCurrentOrgChartRootNodeId() {
        return currentOrgChartRootNodeId;
    }

    public void setCurrentOrgChartRootNodeId(String currentOrgChartRootNodeId) {
        this.currentOrgChartRootNodeId = currentOrgChartRootNodeId;
    }

    public String getPreCurrentNode() {
        return preCurrentNode;
    }

    public void setPreCurrentNode(String preCurrentNode) {
        this.preCurrentNode = preCurrentNode;
    }

    public List<ChartFilterConfig> getChartFilterConfigs() {
        return chartFilterConfigs;
    }

    public void setChartFilterConfigs(List<ChartFilterConfig> chartFilterConfigs) {
        this.chartFilterConfigs = chartFilterConfigs;
    }

    public Map<String, List<String>> getExtSearchData() {
        return extSearchData;
    }

    public void setExtSearchData(Map<String, List<String>> extSearchData) {
        this.extSearchData = extSearchData;
    }
}
