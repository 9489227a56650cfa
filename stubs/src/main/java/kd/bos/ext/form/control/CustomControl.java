/*
 * Stand-in for the platform's custom (front-end) control: the data last sent to it is recorded.
 */
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private final List<Object> sent = new ArrayList<>();

    public void setData(Object data) {
        sent.add(data);
    }

    /** What the code sent, in order. */
    public List<Object> getSentData() {
        return sent;
    }

    public Object getData() {
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }
}
