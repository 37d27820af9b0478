// Stand-in for the platform class kd.bos.form.chart.Chart: a chart on a form; a click on it reaches the form's click listeners.
package kd.bos.form.chart;

import kd.bos.form.control.Control;

public class Chart extends Control {

    /** The stand-in's own: records what the chart was asked to draw. */
    void draw(String what) {
        note(what);
    }
}
