/*
 * Describes a chart scheme: its id, name and card style text, plus the full list of selectable
 * fields and the default selection. The two field lists are created with the object and have no
 * setters, so they are filled through their getters.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表方案：卡片样式及其可选、默认字段
 */
public class OrgChartCardStyle {
    private String id;
    private String name;
    private String cardStyle;
    /**
     * Never null and never replaced; filled in place through getSelectedAllFields.
     */
    private List<String> selectedAllFields = new ArrayList<>();
    /**
     * This class does not check that the default fields are also in the full field list.
     */
    private List<String> selectedDefaultFields = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardStyle() {
        return cardStyle;
    }

    public void setCardStyle(String cardStyle) {
        this.cardStyle = cardStyle;
    }

    public List<String> getSelectedAllFields() {
        return selectedAllFields;
    }

    public List<String> getSelectedDefaultFields() {
        return selectedDefaultFields;
    }
}
