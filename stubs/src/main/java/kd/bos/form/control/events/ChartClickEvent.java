// Stand-in for the platform class kd.bos.form.control.events.ChartClickEvent: the user tapped a bar or slice of a chart.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ChartClickEvent extends EventObject {

    private final String name;

    public ChartClickEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    /** The label of the bar or slice. */
    public String getName() {
        return name;
    }
}
