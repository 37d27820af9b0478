// Stand-in for the platform class kd.bos.form.chart.Axis: an axis of a chart.
package kd.bos.form.chart;

public class Axis {

    public void setCategorys(String[] categorys) {
    }

    public void setPropValue(String name, Object value) {
    }
}
