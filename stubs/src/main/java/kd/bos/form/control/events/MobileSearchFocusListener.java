// Stand-in for the platform interface kd.bos.form.control.events.MobileSearchFocusListener: hears that a search box got the focus.
package kd.bos.form.control.events;

public interface MobileSearchFocusListener {

    void focus();
}
