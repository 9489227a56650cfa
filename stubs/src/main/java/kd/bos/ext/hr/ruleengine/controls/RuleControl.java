/*
 * Stand-in for the rule-engine control base: business app, scene and the rule text it edits.
 */
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class RuleControl extends Control {
    private String bizApp;
    private String scene;
    private String value;

    public String getBizApp() {
        return bizApp;
    }

    public void setBizApp(String bizApp) {
        this.bizApp = bizApp;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getValue() {
        return value;
    }

    /** Also the host side: what the user entered in the editor. */
    public void setValue(String value) {
        this.value = value;
    }
}
