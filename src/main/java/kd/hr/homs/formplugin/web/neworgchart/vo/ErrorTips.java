/*
 * Holds a code and an info message, the error prompt sent to the chart control.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

/**
 * 发给图表控件的错误提示
 */
public class ErrorTips {
    private String code;
    private String info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
