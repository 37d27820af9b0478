// Stand-in for the platform class kd.bos.form.field.FieldEdit: the editor of a field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public String getFieldKey() {
        return getKey();
    }

    public void setMustInput(boolean mustInput) {
        note("must input " + mustInput);
    }
}
