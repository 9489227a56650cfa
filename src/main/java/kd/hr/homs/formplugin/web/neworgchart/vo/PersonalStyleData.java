/*
 * Holds a personal style as id, name and style text strings, all null until set.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

/**
 * 个性化样式
 */
public class PersonalStyleData {
    private String personalStyleId;
    private String personalName;
    private String personalStyleText;

    public String getPersonalStyleId() {
        return personalStyleId;
    }

    public void setPersonalStyleId(String personalStyleId) {
        this.personalStyleId = personalStyleId;
    }

    public String getPersonalName() {
        return personalName;
    }

    public void setPersonalName(String personalName) {
        this.personalName = personalName;
    }

    public String getPersonalStyleText() {
        return personalStyleText;
    }

    public void setPersonalStyleText(String personalStyleText) {
        this.personalStyleText = personalStyleText;
    }
}
