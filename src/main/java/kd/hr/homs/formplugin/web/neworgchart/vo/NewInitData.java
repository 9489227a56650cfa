/*
 * Bundles the data needed to initialise the development map: selectable options, filter forms,
 * chart rules, the chart tree, organisation colours and legends. Every field starts as null and is
 * filled through setters, so a consumer must allow for any part that was never set.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.Map;

/**
 * 组织发展地图初始化数据
 */
public class NewInitData {
    private OrgChartEnumList enumList;
    private OrgChartFilterForm filterForms;
    private OrgChartRules chartRules;
    private OrgChartData chartData;
    /**
     * Typed as Object, so only the code that sets it decides the shape of the colour data.
     */
    private Object orgColor;
    /**
     * Keyed by string with untyped values; nothing here limits what a legend value holds.
     */
    private Map<String, Object> legendList;

    public OrgChartEnumList getEnumList() {
        return enumList;
    }

    public void setEnumList(OrgChartEnumList enumList) {
        this.enumList = enumList;
    }

    public OrgChartFilterForm getFilterForms() {
        return filterForms;
    }

    public void setFilterForms(OrgChartFilterForm filterForms) {
        this.filterForms = filterForms;
    }

    public OrgChartRules getChartRules() {
        return chartRules;
    }

    public void setChartRules(OrgChartRules chartRules) {
        this.chartRules = chartRules;
    }

    public OrgChartData getChartData() {
        return chartData;
    }

    public void setChartData(OrgChartData chartData) {
        this.chartData = chartData;
    }

    public Object getOrgColor() {
        return orgColor;
    }

    public void setOrgColor(Object orgColor) {
        this.orgColor = orgColor;
    }

    public Map<String, Object> getLegendList() {
        return legendList;
    }

    public void setLegendList(Map<String, Object> legendList) {
        this.legendList = legendList;
    }
}
