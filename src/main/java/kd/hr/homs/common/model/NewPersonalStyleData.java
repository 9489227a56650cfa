/*
 * Mutable bean for a saved personal chart style. It holds the style's own id and name, the chart
 * style and structure project it applies to, the style text, and a nested SearchChartData. The ids
 * are kept as strings rather than numbers, and every field is null until set.
 */
package kd.hr.homs.common.model;

/**
 * 个性化样式的内容，以JSON存于homs_personalstyle.content_tag
 */
public class NewPersonalStyleData {
    private String personalStyleId;
    private String personalName;
    private String chartStyleId;
    /**
     * The style text is held as one string and is not parsed here.
     */
    private String personalStyleText;
    private String structProjectId;
    /**
     * Stored by reference, since the setter keeps the object it is given.
     */
    private SearchChartData searchChartData;

    public String getPersonalStyleId() {
        return personalStyleId;
    }

    public void setPersonalStyleId(String personalStyleId) {
        this.personalStyleId = personalStyleId;
    }

    public String getPersonalName() {
        return personalName;
    }

    public void setPersonalName(String personalName) {
        this.personalName = personalName;
    }

    public String getChartStyleId() {
        return chartStyleId;
    }

    public void setChartStyleId(String chartStyleId) {
        this.chartStyleId = chartStyleId;
    }

    public String getPersonalStyleText() {
        return personalStyleText;
    }

    public void setPersonalStyleText(String personalStyleText) {
        this.personalStyleText = personalStyleText;
    }

    public String getStructProjectId() {
        return structProjectId;
    }

    public void setStructProjectId(String structProjectId) {
        this.structProjectId = structProjectId;
    }

    public SearchChartData getSearchChartData() {
        return searchChartData;
    }

    public void setSearchChartData(SearchChartData searchChartData) {
        this.searchChartData = searchChartData;
    }
}
