/*
 * Stand-in for the platform's label: a clickable text, a kind of button (the code clicks labels and
 * handles the click as a button's).
 */
package kd.bos.form.control;

public class Label extends Button {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
