// Stand-in for the platform class kd.bos.form.control.EntryGrid: the rows of an entry on a form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;

public class EntryGrid extends Control {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    private final List<PagerClickListener> pagerClickListeners = new ArrayList<>();

    public String getEntryKey() {
        return getKey();
    }

    public void addRowClickListener(RowClickEventListener listener) {
        if (!rowClickListeners.contains(listener)) {
            rowClickListeners.add(listener);
        }
    }

    public void addPagerClickListener(PagerClickListener listener) {
        if (!pagerClickListeners.contains(listener)) {
            pagerClickListeners.add(listener);
        }
    }

    /** The stand-in's own: the user taps a row; the model's current row moves to it. */
    public void fireRowClick(int row) {
        getView().getModel().setEntryCurrentRowIndex(getKey(), row);
        for (RowClickEventListener l : new ArrayList<>(rowClickListeners)) {
            l.entryRowClick(new RowClickEvent(this, row));
        }
    }

    protected void firePagerClick(PagerClickEvent e) {
        for (PagerClickListener l : new ArrayList<>(pagerClickListeners)) {
            l.pagerClick(e);
        }
    }

    /**
     * This stub only records a note of the change, while the platform sends it to the client,
     * which then shows or hides those controls in that row.
     */
    public void setChildVisible(boolean visible, int row, String... keys) {
        note((visible ? "shown in row " : "hidden in row ") + row + ": " + String.join(", ", keys));
    }

    public void setCustomProperties(String key, int row, Map<String, Object> properties) {
        note("row " + row + " " + key + " style " + properties.get(key));
    }
}
