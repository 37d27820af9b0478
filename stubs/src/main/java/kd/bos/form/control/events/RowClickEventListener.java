// Stand-in for the platform interface kd.bos.form.control.events.RowClickEventListener: hears taps on entry rows.
package kd.bos.form.control.events;

public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent e) {
    }
}
