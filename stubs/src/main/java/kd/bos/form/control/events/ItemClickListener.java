// Stand-in for the platform interface kd.bos.form.control.events.ItemClickListener: hears clicks on menu items.
package kd.bos.form.control.events;

public interface ItemClickListener {

    default void itemClick(ItemClickEvent evt) {
    }
}
