/*
 * Holds one legend entry of a card style: a colour string and the label shown for it, kept in two
 * plain mutable fields with no checks.
 */
package kd.hr.homs.common.model;

/**
 * 卡片样式的一条图例：颜色及其说明
 */
public class OrgChartLegendBO {
    private String color;
    private String name;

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
