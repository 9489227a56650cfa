/*
 * Pairs the root of the development map tree with its level count; maxLevel is 0 until set.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

/**
 * 组织发展地图数据及其层数
 */
public class OrgChartDataWrap {
    private OrgChartData orgChartData;
    private int maxLevel;

    public OrgChartData getOrgChartData() {
        return orgChartData;
    }

    public void setOrgChartData(OrgChartData orgChartData) {
        this.orgChartData = orgChartData;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }
}
