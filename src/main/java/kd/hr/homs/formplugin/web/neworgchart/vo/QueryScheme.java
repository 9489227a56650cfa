/*
 * Filter-scheme value object holding a string id, a display name and an int default marker, read
 * and written only through plain getters and setters with no checks.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

/**
 * 筛选方案
 */
public class QueryScheme {
    private String id;
    private String name;
    /**
     * A plain int with no range check here, so any value a caller sets is kept as is.
     */
    private int isDefault;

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

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
