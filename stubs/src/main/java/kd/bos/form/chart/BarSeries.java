// Stand-in for the platform class kd.bos.form.chart.BarSeries: the bars of a bar chart.
package kd.bos.form.chart;

public class BarSeries {

    private final Chart chart;

    BarSeries(Chart chart) {
        this.chart = chart;
    }

    public void addData(String name, Number value, String color) {
        chart.draw("bar " + name + " = " + value);
    }

    public void setBarWidth(String width) {
    }

    public void setPropValue(String name, Object value) {
    }

    public void setLabel(Label label) {
    }
}
