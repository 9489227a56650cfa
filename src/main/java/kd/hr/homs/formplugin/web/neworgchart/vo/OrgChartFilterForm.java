/*
 * Pairs the default filter scheme with the structure project type chosen in the filter form; both
 * stay null until set.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

/**
 * 筛选表单：默认方案与架构方案
 */
public class OrgChartFilterForm {
    private OrgChartScheme scheme;
    private StructProjectType structProjectType;

    public OrgChartScheme getScheme() {
        return scheme;
    }

    public void setScheme(OrgChartScheme scheme) {
        this.scheme = scheme;
    }

    public StructProjectType getStructProjectType() {
        return structProjectType;
    }

    public void setStructProjectType(StructProjectType structProjectType) {
        this.structProjectType = structProjectType;
    }
}
