/*
 * Carries the query parameters of a filter scheme or filter form as plain mutable fields for later
 * query steps. The id-like values are all kept as strings and the list fields start as null. The
 * extension-criteria map starts as an empty map, so it is non-null unless a caller sets null.
 * Getters return the stored collections themselves, so changes made through them also change this
 * object.
 */
package kd.hr.homs.common.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 筛选方案或筛选表单中的查询参数
 */
public class OrgChartQueryParam {
    private String structProjectId;
    private String currentOrgChartRootNodeId;
    private List<String> adminOrgTypes;
    private List<String> orgs;
    private List<String> coopRelTypes;
    private List<ChartFilterConfig> chartFilterConfigs;
    /**
     * Initialised so extension criteria can be put through the getter without calling the setter
     * first; the setter replaces the whole map rather than merging into it, and it accepts null.
     */
    private Map<String, List<String>> extSearchData = new HashMap<>();

    public String getStructProjectId() {
        return structProjectId;
    }

    public void setStructProjectId(String structProjectId) {
        this.structProjectId = structProjectId;
    }

    public String getCurrentOrgChartRootNodeId() {
        return currentOrgChartRootNodeId;
    }

    public void setCurrentOrgChartRootNodeId(String currentOrgChartRootNodeId) {
        this.currentOrgChartRootNodeId = currentOrgChartRootNodeId;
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
