/*
 * Describes a saved filter scheme by id and name; isDefault is an int flag that reads 0 until set.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

/**
 * 默认的筛选方案
 */
public class OrgChartScheme {
    private String id;
    private String schemeName;
    private int isDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
