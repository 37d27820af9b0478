// Stand-in for the platform class kd.bos.form.cardentry.CardEntry: an entry shown as cards on a phone.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    /** The controls on the cards: one for each field of the entry's rows. */
    public List<Control> getControls() {
        List<Control> controls = new ArrayList<>();
        for (String field : getView().getModel().getEntryEntity(getKey()).getDynamicObjectType().getPropertyMap().keySet()) {
            controls.add(getView().getControl(field));
        }
        return controls;
    }
}
