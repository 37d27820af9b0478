// Stand-in for the platform class kd.bos.form.cardentry.CardEntry: an entry shown as cards on a phone.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Forms;

/** Its page holds the rows that the registry's "formid.pagerows = entry:rows" gives, else 20. */
public class CardEntry extends EntryGrid {

    /** The controls on the cards: one for each field of the entry's rows, and those the registry's "formid.cards = entry:key key" names. */
    public List<Control> getControls() {
        List<Control> controls = new ArrayList<>();
        for (String field : getView().getModel().getEntryEntity(getKey()).getDynamicObjectType().getPropertyMap().keySet()) {
            controls.add(getView().getControl(field));
        }
        String others = Forms.pairs(((FormView) getView()).getFormId() + ".cards").get(getKey());
        for (String key : others == null ? new String[0] : others.split("\\s+")) {
            controls.add(getView().getControl(key));
        }
        return controls;
    }

    public int getPageRow() {
        String rows = Forms.pairs(((FormView) getView()).getFormId() + ".pagerows").get(getKey());
        return rows == null ? 20 : Integer.parseInt(rows);
    }

    public void setChildEnable(boolean enable, int row, String... keys) {
        note((enable ? "enabled in row " : "disabled in row ") + row + ": " + String.join(", ", keys));
    }

    /** The stand-in's own: the user turns to a page (from 1); the listeners hear it with this entry's page size. */
    public void firePagerClick(int page) {
        firePagerClick(new kd.bos.form.events.PagerClickEvent(this, page, getPageRow()));
    }
}
