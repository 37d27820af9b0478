// Stand-in for another module's class kd.scmc.msmob.business.helper.change.context.PropertyChangedContext: one changed field, and the bill its handlers compute on.
package kd.scmc.msmob.business.helper.change.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.scmc.msmob.business.helper.change.VisitingContext;

public class PropertyChangedContext {

    private final PropertyChangedArgs propertyChangedArgs;
    private final String mobileFieldName;
    private final String pcEntityName;
    private final String pcEntryName;
    private final String pcFieldName;
    private final int rowIndex;
    private final Object oldValue;
    private Object newValue;
    private DynamicObject calculatedResult;
    private final VisitingContext visiting;

    public PropertyChangedContext(PropertyChangedArgs args, String mobileFieldName, String pcEntityName, String pcEntryName,
                                  String pcFieldName, int rowIndex, Object oldValue, Object newValue, DynamicObject calculatedResult,
                                  VisitingContext visiting) {
        this.propertyChangedArgs = args;
        this.mobileFieldName = mobileFieldName;
        this.pcEntityName = pcEntityName;
        this.pcEntryName = pcEntryName;
        this.pcFieldName = pcFieldName;
        this.rowIndex = rowIndex;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.calculatedResult = calculatedResult;
        this.visiting = visiting;
    }

    public PropertyChangedArgs getPropertyChangedArgs() {
        return propertyChangedArgs;
    }

    /** True for a head field, false for an entry field. */
    public boolean isMain() {
        return pcEntryName == null;
    }

    public String getMobileFieldName() {
        return mobileFieldName;
    }

    public String getPcEntityName() {
        return pcEntityName;
    }

    public String getPcEntryName() {
        return pcEntryName;
    }

    public String getPcFieldName() {
        return pcFieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }

    public DynamicObject getCalculatedResult() {
        return calculatedResult;
    }

    public void setCalculatedResult(DynamicObject calculatedResult) {
        this.calculatedResult = calculatedResult;
    }

    /** The bill row that changed: the entry row (of the visited row, for an entry inside an entry), or the head. */
    public DynamicObject getChangePcData() {
        return isMain() ? calculatedResult : visiting.getEntryRows(calculatedResult, pcEntryName).get(rowIndex);
    }
}
