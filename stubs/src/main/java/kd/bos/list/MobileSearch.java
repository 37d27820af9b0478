// Stand-in for the platform class kd.bos.list.MobileSearch: the search box of a mobile form.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchFocusListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileSearch extends Control {

    private String text = "";

    private final List<MobileSearchTextChangeListener> textListeners = new ArrayList<>();

    private final List<MobileSearchFocusListener> focusListeners = new ArrayList<>();

    private final List<MobileSearchCancelListener> cancelListeners = new ArrayList<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        note("text " + text);
    }

    public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener listener) {
        textListeners.add(listener);
    }

    public void addMobileSearchFocusListener(MobileSearchFocusListener listener) {
        focusListeners.add(listener);
    }

    public void addMobileSearchCancelListener(MobileSearchCancelListener listener) {
        cancelListeners.add(listener);
    }

    /** The stand-in's own: the user types a text and searches. */
    public void fireTextChange(String typed) {
        text = typed;
        for (MobileSearchTextChangeListener l : new ArrayList<>(textListeners)) {
            l.click(new MobileSearchTextChangeEvent(this, typed));
        }
    }

    /** The stand-in's own: the user taps into the box. */
    public void fireFocus() {
        for (MobileSearchFocusListener l : new ArrayList<>(focusListeners)) {
            l.focus();
        }
    }

    /** The stand-in's own: the user cancels the search; the box is emptied. */
    public void fireCancel() {
        text = "";
        for (MobileSearchCancelListener l : new ArrayList<>(cancelListeners)) {
            l.cancel();
        }
    }
}
