/*
 * Stand-in for the platform's event before a toolbar item click.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeItemClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public BeforeItemClickEvent(Object source) {
        super(source);
    }
}
