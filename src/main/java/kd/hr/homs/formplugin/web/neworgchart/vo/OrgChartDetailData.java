/*
 * Holds the organisation detail panel: a title and subtitle, then lists of icon rows, count rows
 * and people lists. The three lists start empty and have no setters, so they are filled through
 * the getters. Icon and count entries have final fields fixed in their constructors. Lists, people
 * and tags stay mutable. A people list nests person entries, and each person nests tags.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 组织详情：名称、编码、所属公司、下属数量及直属员工
 */
public class OrgChartDetailData {
    private String title;
    private String subTitle;
    /**
     * Filled in place; the panel shows these entries in list order.
     */
    private List<IconInfo> iconInfos = new ArrayList<>();
    private List<NumInfo> numInfos = new ArrayList<>();
    private List<ListInfo> listInfos = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public List<IconInfo> getIconInfos() {
        return iconInfos;
    }

    public List<NumInfo> getNumInfos() {
        return numInfos;
    }

    public List<ListInfo> getListInfos() {
        return listInfos;
    }

    /**
     * 图标信息
     */
    public static class IconInfo {
        /**
         * All four values are final and set only in the constructor, so an entry cannot change
         * after it is built.
         */
        private final String id;
        private final String iconClass;
        private final String text;
        private final String label;

        public IconInfo(String id, String iconClass, String text, String label) {
            this.id = id;
            this.iconClass = iconClass;
            this.text = text;
            this.label = label;
        }

        public String getId() {
            return id;
        }

        public String getIconClass() {
            return iconClass;
        }

        public String getText() {
            return text;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * 数量信息
     */
    public static class NumInfo {
        /**
         * Final like the icon fields; num is an int, so a count has no null state and must be
         * given when built.
         */
        private final String id;
        private final int num;
        private final String label;

        /**
         * The constructor is the only way to set the count and label.
         */
        public NumInfo(String id, int num, String label) {
            this.id = id;
            this.num = num;
            this.label = label;
        }

        public String getId() {
            return id;
        }

        public int getNum() {
            return num;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * 列表信息
     */
    public static class ListInfo {
        private String id;
        private String name;
        /**
         * Created per list and filled in place; no setter can swap it for another list.
         */
        private List<InfoList> list = new ArrayList<>();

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

        public List<InfoList> getList() {
            return list;
        }
    }

    /**
     * 列表中的一名人员
     */
    public static class InfoList {
        private String id;
        private String name;
        private String number;
        private String img;
        /**
         * Boxed Long, so it stays null when no type is known rather than reading as 0.
         */
        private Long posTypeId;
        private String posType;
        /**
         * Also a boxed Long with a null default.
         */
        private Long depEmpId;
        /**
         * Held as text, not a boolean, so callers compare it as a string.
         */
        private String isPrimary;
        /**
         * Starts empty and is filled through getTags.
         */
        private List<Tag> tags = new ArrayList<>();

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

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public Long getPosTypeId() {
            return posTypeId;
        }

        public void setPosTypeId(Long posTypeId) {
            this.posTypeId = posTypeId;
        }

        public String getPosType() {
            return posType;
        }

        public void setPosType(String posType) {
            this.posType = posType;
        }

        public Long getDepEmpId() {
            return depEmpId;
        }

        public void setDepEmpId(Long depEmpId) {
            this.depEmpId = depEmpId;
        }

        public String getIsPrimary() {
            return isPrimary;
        }

        public void setIsPrimary(String isPrimary) {
            this.isPrimary = isPrimary;
        }

        public List<Tag> getTags() {
            return tags;
        }
    }

    /**
     * 人员标签
     */
    public static class Tag {
        private String id;
        private String color;
        private String info;
        /**
         * Unlike the tag list on a person, this map has no initialiser and stays null until set.
         */
        private Map<String, String> style;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public Map<String, String> getStyle() {
            return style;
        }

        public void setStyle(Map<String, String> style) {
            this.style = style;
        }
    }
}
