// Stand-in for the platform class kd.bos.form.control.EntryGrid: the rows of an entry on a form.
package kd.bos.form.control;

public class EntryGrid extends Control {

    public String getEntryKey() {
        return getKey();
    }
}
