// Stand-in for another module's class kd.scmc.msmob.business.helper.change.context.RowDeletedContext: a deleted entry row and the bill it was in.
package kd.scmc.msmob.business.helper.change.context;

import kd.bos.dataentity.entity.DynamicObject;

public class RowDeletedContext {

    private final String pcEntryKey;
    private final int rowIndex;
    private final DynamicObject calculatedResult;

    public RowDeletedContext(String pcEntryKey, int rowIndex, DynamicObject calculatedResult) {
        this.pcEntryKey = pcEntryKey;
        this.rowIndex = rowIndex;
        this.calculatedResult = calculatedResult;
    }

    public String getPcEntryKey() {
        return pcEntryKey;
    }

    /** The index the row had in its entry. */
    public int getRowIndex() {
        return rowIndex;
    }

    public DynamicObject getCalculatedResult() {
        return calculatedResult;
    }
}
