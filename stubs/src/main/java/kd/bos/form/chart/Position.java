// Stand-in for the platform enum kd.bos.form.chart.Position: a side of a chart or a bar.
package kd.bos.form.chart;

public enum Position {
    top, right, inside
}
