/*
 * Recalculates the bill whenever an entry field changes. It sends the bill, together with the
 * changed entry's id and field name, to the im service InvPropChange4Mobile.propChange4Mob, then
 * stores the returned object as the new calculated result. Changes to header fields are skipped.
 */
package kd.scmc.mobim.plugin.form.materialpickoutbill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

/**
 * 分录字段变更时，调用库存服务重新计算单据数据包.
 *
 */
public class InventoryChangedHandler implements IPropertyChangedHandler {

	@Override
	public void onPropertyChanged(PropertyChangedContext argument) {
		if (argument.isMain()) {
			return;
		}
		Map<Long, List<String>> parameterMap = new HashMap<>();
		String pcFieldName = argument.getPcFieldName();
		// The changed row is found in the calculated bill by entry name and row index, and its
		// primary key, which must be a Long, keys the map. For example, editing "qty" on entry
		// 1001 sends {1001: ["qty"]}.
		DynamicObject changedEntry = argument.getCalculatedResult()
				.getDynamicObjectCollection(argument.getPcEntryName()).get(argument.getRowIndex());

		List<String> changeFields = new ArrayList<>();
		changeFields.add(pcFieldName);
		parameterMap.put((Long) changedEntry.getPkValue(), changeFields);

		// The service's return value replaces the calculated result, so anything that reads the
		// argument afterwards sees the recalculated bill.
		DynamicObject object = (DynamicObject) DispatchServiceHelper.invokeBizService("scmc", "im",
				"InvPropChange4Mobile", "propChange4Mob",
				new Object[] { argument.getCalculatedResult(), null, parameterMap });
		argument.setCalculatedResult(object);
	}

}
