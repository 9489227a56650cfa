/*
 * Holds the rule settings of the development map: page status, layout, unfold level, personal
 * style, style status, selected fields and the chart scheme in use. Every field starts unset.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.List;

/**
 * 组织发展地图的规则设置
 */
public class OrgChartRules {
    private String pageStatus;
    private String layout;
    /**
     * Kept as a string, so a numeric level has to be parsed by whoever reads it.
     */
    private String unfoldLevel;
    private PersonalStyleData personalStyleData;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int styleStatus;
    /**
     * No initialiser, so it is null until set, unlike the lists in OrgChartCardStyle.
     */
    private List<String> selectedField;
    private OrgChartCardStyle chartViewScheme;

    public String getPageStatus() {
        return pageStatus;
    }

    public void setPageStatus(String pageStatus) {
        this.pageStatus = pageStatus;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getUnfoldLevel() {
        return unfoldLevel;
    }

    public void setUnfoldLevel(String unfoldLevel) {
        this.unfoldLevel = unfoldLevel;
    }

    public PersonalStyleData getPersonalStyleData() {
        return personalStyleData;
    }

    public void setPersonalStyleData(PersonalStyleData personalStyleData) {
        this.personalStyleData = personalStyleData;
    }

    public int getStyleStatus() {
        return styleStatus;
    }

    public void setStyleStatus(int styleStatus) {
        this.styleStatus = styleStatus;
    }

    public List<String> getSelectedField() {
        return selectedField;
    }

    public void setSelectedField(List<String> selectedField) {
        this.selectedField = selectedField;
    }

    public OrgChartCardStyle getChartViewScheme() {
        return chartViewScheme;
    }

    public void setChartViewScheme(OrgChartCardStyle chartViewScheme) {
        this.chartViewScheme = chartViewScheme;
    }
}
