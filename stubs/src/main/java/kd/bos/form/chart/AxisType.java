// Stand-in for the platform enum kd.bos.form.chart.AxisType: what an axis shows.
package kd.bos.form.chart;

public enum AxisType {
    category, value
}
