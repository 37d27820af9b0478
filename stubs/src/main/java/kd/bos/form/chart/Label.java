// Stand-in for the platform class kd.bos.form.chart.Label: the label a chart series shows on its bars.
package kd.bos.form.chart;

public class Label {

    public void setShow(boolean show) {
    }

    public void setPosition(Position position) {
    }

    public void setBorderRadius(String radius) {
    }

    public void setFormatter(String formatter) {
    }

    public void setColor(String color) {
    }

    public void setFontSize(String size) {
    }
}
