// Stand-in for the platform class kd.bos.form.chart.Chart: a chart on a form; a click on it reaches the form's click listeners.
package kd.bos.form.chart;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;

public class Chart extends Control {

    /** The stand-in's own: the user taps the bar or slice of that label. */
    public void fireClick(String label) {
        fireClick(new ChartClickEvent(this, label));
    }

    /** The stand-in's own: records what the chart was asked to draw. */
    void draw(String what) {
        note(what);
    }
}
