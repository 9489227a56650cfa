/*
 * Collects the selectable options of the development map: an organisation level plus lists of
 * query schemes, chart schemes, card fields, structure project types and personal styles. The
 * lists start empty, and each setter replaces its list with the one given.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织发展地图的可选项
 */
public class OrgChartEnumList {
    /**
     * Boxed Integer, so it stays null when no level has been set.
     */
    private Integer orgLevel;
    private List<QueryScheme> schemeList = new ArrayList<>();
    /**
     * Holds the same OrgChartCardStyle type that the chart rules use for the chart scheme in use.
     */
    private List<OrgChartCardStyle> chartViewSchemeList = new ArrayList<>();
    private List<NewOrgChartField> fields = new ArrayList<>();
    private List<StructProjectType> structProjectTypes = new ArrayList<>();
    /**
     * Starts empty; setPersonalStyleList replaces it outright, null included.
     */
    private List<PersonalStyleData> personalStyleList = new ArrayList<>();

    public Integer getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(Integer orgLevel) {
        this.orgLevel = orgLevel;
    }

    public List<QueryScheme> getSchemeList() {
        return schemeList;
    }

    public void setSchemeList(List<QueryScheme> schemeList) {
        this.schemeList = schemeList;
    }

    public List<OrgChartCardStyle> getChartViewSchemeList() {
        return chartViewSchemeList;
    }

    public void setChartViewSchemeList(List<OrgChartCardStyle> chartViewSchemeList) {
        this.chartViewSchemeList = chartViewSchemeList;
    }

    public List<NewOrgChartField> getFields() {
        return fields;
    }

    public void setFields(List<NewOrgChartField> fields) {
        this.fields = fields;
    }

    public List<StructProjectType> getStructProjectTypes() {
        return structProjectTypes;
    }

    public void setStructProjectTypes(List<StructProjectType> structProjectTypes) {
        this.structProjectTypes = structProjectTypes;
    }

    public List<PersonalStyleData> getPersonalStyleList() {
        return personalStyleList;
    }

    public void setPersonalStyleList(List<PersonalStyleData> personalStyleList) {
        this.personalStyleList = personalStyleList;
    }
}
