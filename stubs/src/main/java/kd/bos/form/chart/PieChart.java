// Stand-in for the platform class kd.bos.form.chart.PieChart: a pie chart; each slice it is given is printed.
package kd.bos.form.chart;

public class PieChart extends Chart {

    public void clearData() {
        draw("cleared");
    }

    public void setShowLegend(boolean show) {
    }

    public void addTooltip(String name, Object value) {
    }

    public PieSeries createSeries(String name) {
        return new PieSeries(this);
    }

    public void refresh() {
    }
}
