/*
 * Marks each newly added count bill entry row with source flag value 1; nothing else on the row is
 * set.
 */
package kd.scmc.mobim.plugin.form.handler.countbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;

public class CountBillNewEntryHandler implements IEntryRowAddedHandler {

	public CountBillNewEntryHandler() {
		super();
	}

	@Override
	public void onEntryRowAdded(RowAddedContext rowAddedContext) {
		DynamicObject entryRowData = rowAddedContext.getNewEntryRowData();
		// 分录新增行时，设置来源标识
		entryRowData.set("sourceflag", "1");
	}
}
