// Stand-in for the platform interface kd.bos.form.control.events.MobileSearchTextChangeListener: hears what is typed in a search box.
package kd.bos.form.control.events;

public interface MobileSearchTextChangeListener {

    void click(MobileSearchTextChangeEvent e);
}
