// Stand-in for the platform class kd.bos.form.control.Image: a picture on a form, shown from an address.
package kd.bos.form.control;

public class Image extends Control {

    public void setUrl(String url) {
        note("picture " + url);
    }
}
