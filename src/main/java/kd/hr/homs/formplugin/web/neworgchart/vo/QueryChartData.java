/*
 * Carries a request to change chart scheme: the chosen style id and the current tree of chart
 * data.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

/**
 * 切换图表方案的请求
 */
public class QueryChartData {
    private String chartstyleId;
    private OrgChartData chartData;

    public String getChartstyleId() {
        return chartstyleId;
    }

    public void setChartstyleId(String chartstyleId) {
        this.chartstyleId = chartstyleId;
    }

    public OrgChartData getChartData() {
        return chartData;
    }

    public void setChartData(OrgChartData chartData) {
        this.chartData = chartData;
    }
}
