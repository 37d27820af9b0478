// Stand-in for the platform class kd.bos.form.chart.BarChart: a bar chart; each bar it is given is printed.
package kd.bos.form.chart;

public class BarChart extends Chart {

    public void clearData() {
        draw("cleared");
    }

    public void setMargin(Position position, String value) {
    }

    public BarSeries createSeries(String name) {
        return new BarSeries(this);
    }

    public Axis createXAxis(String name, AxisType type) {
        return new Axis();
    }

    public Axis createYAxis(String name, AxisType type) {
        return new Axis();
    }
}
