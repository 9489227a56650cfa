/*
 * Holds one legend entry sent to the chart, a colour and its label. A static factory builds it
 * from the business-model legend.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import kd.hr.homs.common.model.OrgChartLegendBO;

/**
 * 图例：颜色及其说明
 */
public class LegendData {
    private String color;
    private String name;

    /**
     * Copies color and name field by field from the business object; a null argument throws
     * NullPointerException at the first getter call.
     */
    public static LegendData fromOrgChartLegendBO(OrgChartLegendBO legendBO) {
        LegendData legendData = new LegendData();
        legendData.setColor(legendBO.getColor());
        legendData.setName(legendBO.getName());
        return legendData;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
