// Stand-in for the platform interface kd.bos.form.control.events.MobileSearchCancelListener: hears that a search was cancelled.
package kd.bos.form.control.events;

public interface MobileSearchCancelListener {

    void cancel();
}
