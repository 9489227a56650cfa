/*
 * Stand-in for the platform's HTML control: it keeps the content set on it.
 */
package kd.bos.form.control;

public class Html extends Control {
    private String content;

    public void setConent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
