/*
 * Architecture-scheme value object carrying a string id and a name, with plain getters and setters
 * and no validation.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

/**
 * 架构方案
 */
public class StructProjectType {
    private String id;
    private String name;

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
}
