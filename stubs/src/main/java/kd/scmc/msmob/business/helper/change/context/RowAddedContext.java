// Stand-in for another module's class kd.scmc.msmob.business.helper.change.context.RowAddedContext: a new entry row and the bill it is in.
package kd.scmc.msmob.business.helper.change.context;

import kd.bos.dataentity.entity.DynamicObject;

public class RowAddedContext {

    private final String pcEntityKey;
    private final String pcEntryKey;
    private final DynamicObject newEntryRowData;
    private DynamicObject calculatedResult;

    public RowAddedContext(String pcEntityKey, String pcEntryKey, DynamicObject newEntryRowData, DynamicObject calculatedResult) {
        this.pcEntityKey = pcEntityKey;
        this.pcEntryKey = pcEntryKey;
        this.newEntryRowData = newEntryRowData;
        this.calculatedResult = calculatedResult;
    }

    public String getPcEntityKey() {
        return pcEntityKey;
    }

    public String getPcEntryKey() {
        return pcEntryKey;
    }

    public DynamicObject getNewEntryRowData() {
        return newEntryRowData;
    }

    public DynamicObject getCalculatedResult() {
        return calculatedResult;
    }

    public void setCalculatedResult(DynamicObject calculatedResult) {
        this.calculatedResult = calculatedResult;
    }
}
