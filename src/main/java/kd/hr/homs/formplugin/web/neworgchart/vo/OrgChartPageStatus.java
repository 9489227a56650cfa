/*
 * Serializable holder of an org chart page's display state, with every setting kept as a string
 * plus the list of selected card fields. getDefaultSelf builds the starting state. UpGradeHelper
 * uses the same default field list as its fallback when a card style has no selected fields.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 页面状态
 */
public class OrgChartPageStatus implements Serializable {

    private static final long serialVersionUID = 414421483876869126L;
    private String pageStatus;
    private String layout;
    private String chartStyle;
    private String personalStyle;
    private String unfoldLevel;
    private String styleStatus;
    /**
     * 所选字段
     */
    private List<String> selectedField;

    /**
     * Public, static and not final, so any code can reassign this field or change the list in
     * place, and every reader sees the change.
     */
    public static List<String> DEFAULT_SELECTED_FIELDS=new ArrayList<String>(Arrays.asList("name", "personname", "personavtor","positionname" , "personcount", "positioncount"));
    public static String DEFAULT_STYLE_STATUS="1";

    /**
     * Builds a new instance on each call, but the selected field list is the
     * DEFAULT_SELECTED_FIELDS object itself. A change made to it through one default instance
     * shows in all of them and in the upgrade fallback. Personal style starts as an empty string
     * rather than null.
     */
    public static OrgChartPageStatus getDefaultSelf() {
        OrgChartPageStatus orgChartPageStatus = new OrgChartPageStatus();
        orgChartPageStatus.setChartStyle("1011");
        orgChartPageStatus.setPageStatus("1");
        orgChartPageStatus.setLayout("1");
        orgChartPageStatus.setUnfoldLevel("2");
        orgChartPageStatus.setPersonalStyle("");
        orgChartPageStatus.setStyleStatus(DEFAULT_STYLE_STATUS);
        orgChartPageStatus.setSelectedField(DEFAULT_SELECTED_FIELDS);
        return orgChartPageStatus;
    }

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

    public String getChartStyle() {
        return chartStyle;
    }

    public void setChartStyle(String chartStyle) {
        this.chartStyle = chartStyle;
    }

    public String getPersonalStyle() {
        return personalStyle;
    }

    public void setPersonalStyle(String personalStyle) {
        this.personalStyle = personalStyle;
    }

    public String getUnfoldLevel() {
        return unfoldLevel;
    }

    public void setUnfoldLevel(String unfoldLevel) {
        this.unfoldLevel = unfoldLevel;
    }

    public List<String> getSelectedField() {
        return selectedField;
    }

    public void setSelectedField(List<String> selectedField) {
        this.selectedField = selectedField;
    }

    public String getStyleStatus() {
        return styleStatus;
    }

    public void setStyleStatus(String styleStatus) {
        this.styleStatus = styleStatus;
    }
}
