// Stand-in for the platform class kd.bos.form.chart.PieSeries: the slices of a pie chart.
package kd.bos.form.chart;

import java.math.BigDecimal;

public class PieSeries {

    private final Chart chart;

    PieSeries(Chart chart) {
        this.chart = chart;
    }

    public void addData(String name, Number value, String color) {
        chart.draw("slice " + name + " = " + (value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value));
    }

    public void setRadius(String inner, String outer) {
    }

    public void setPropValue(String name, Object value) {
    }

    public void setLabel(Label label) {
    }
}
