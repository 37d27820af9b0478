/*
 * Other-in bill new-row handling reuses the base bill new-entry behaviour unchanged.
 */
package kd.scmc.mobim.plugin.form.handler.OtherInBill;

import kd.scmc.mobim.plugin.form.handler.ImBillNewEntryHandler;

public class OtherInBillNewEntryHandler extends ImBillNewEntryHandler {

	public OtherInBillNewEntryHandler() {
		super();
	}

}
