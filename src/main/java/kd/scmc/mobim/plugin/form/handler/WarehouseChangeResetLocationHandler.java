/*
 * Clears the location on the entry row whose warehouse field has just changed, so no location from
 * the previous warehouse remains on the row. Header changes and changes to any other field are
 * ignored.
 */
package kd.scmc.mobim.plugin.form.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

public class WarehouseChangeResetLocationHandler implements IPropertyChangedHandler {

	private static final String WAREHOUSE_FIELD = "warehouse";

	public WarehouseChangeResetLocationHandler() {
		super();
	}

	@Override
	public void onPropertyChanged(PropertyChangedContext propertyChangedContext) {
		boolean isMain = propertyChangedContext.isMain();
		if (isMain)
			return;
		String pcFieldName = propertyChangedContext.getPcFieldName();
		// The field name comparison ignores case.
		if (!pcFieldName.equalsIgnoreCase(WAREHOUSE_FIELD))
			return;
		DynamicObject calculatedResult = propertyChangedContext.getCalculatedResult();
		int rowIndex = propertyChangedContext.getRowIndex();
		// The row is taken by index from the entry collection named by the context.
		DynamicObject changedEntry = calculatedResult
				.getDynamicObjectCollection(propertyChangedContext.getPcEntryName()).get(rowIndex);

		// 修改分录仓库，库位清空
		changedEntry.set("location", null);

	}

}
