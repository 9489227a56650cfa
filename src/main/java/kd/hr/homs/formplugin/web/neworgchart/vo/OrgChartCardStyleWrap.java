/*
 * Pairs the list of available chart schemes with the scheme that is selected by default.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可用的图表方案及默认选中的方案
 */
public class OrgChartCardStyleWrap {
    private List<OrgChartCardStyle> orgChartCardStyles = new ArrayList<>();
    /**
     * Null until set, and nothing here checks that it is one of the entries in the list.
     */
    private OrgChartCardStyle selectedOrgChartCardStyle;

    public List<OrgChartCardStyle> getOrgChartCardStyles() {
        return orgChartCardStyles;
    }

    public void setOrgChartCardStyles(List<OrgChartCardStyle> orgChartCardStyles) {
        this.orgChartCardStyles = orgChartCardStyles;
    }

    public OrgChartCardStyle getSelectedOrgChartCardStyle() {
        return selectedOrgChartCardStyle;
    }

    public void setSelectedOrgChartCardStyle(OrgChartCardStyle selectedOrgChartCardStyle) {
        this.selectedOrgChartCardStyle = selectedOrgChartCardStyle;
    }
}
