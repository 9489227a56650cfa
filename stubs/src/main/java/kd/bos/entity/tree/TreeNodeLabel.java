/*
 * Stand-in for the platform's label shown beside a tree node: a text and its colour.
 */
package kd.bos.entity.tree;

public class TreeNodeLabel {
    private String text;
    private String color;

    public TreeNodeLabel() {
    }

    public TreeNodeLabel(String text, String color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
