/*
 * Describes one field that can appear on a map card: id, key, position, render mode, display name,
 * sort value, icon data and whether it can be edited. All values are plain mutable properties.
 * Only isEdit has a non-default start value, and toString prints just the identifying subset.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

/**
 * 组织发展地图卡片字段
 */
public class NewOrgChartField {
    private String id;
    private String key;
    /**
     * A primitive int, so a field whose index is never set sorts as 0.
     */
    private int index;
    /**
     * Another int, so an unset render mode reads as 0.
     */
    private int render;
    private String name;
    /**
     * Stored as a string, so any ordering by it is text ordering unless the reader parses it.
     */
    private String fieldSort;
    private String iconClassName;
    private String iconCode;
    private String iconUrl;
    /**
     * 是否可编辑，名称字段为0
     */
    private int isEdit = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRender() {
        return render;
    }

    public void setRender(int render) {
        this.render = render;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldSort() {
        return fieldSort;
    }

    public void setFieldSort(String fieldSort) {
        this.fieldSort = fieldSort;
    }

    public String getIconClassName() {
        return iconClassName;
    }

    public void setIconClassName(String iconClassName) {
        this.iconClassName = iconClassName;
    }

    public String getIconCode() {
        return iconCode;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Prints only id, key, index and name; render, sort and icon values are left out of log
     * output.
     */
    @Override
    public String toString() {
        return "NewOrgChartField{id=" + id + ", key=" + key + ", index=" + index + ", name=" + name + "}";
    }
}
