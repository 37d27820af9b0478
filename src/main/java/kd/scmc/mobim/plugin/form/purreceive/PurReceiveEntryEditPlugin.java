/*
 * Edit page for one purchase receive bill entry; its two handlers run on field changes, and the
 * second recalculates the row's quantities and system fields.
 */
package kd.scmc.mobim.plugin.form.purreceive;

import kd.scmc.mobim.plugin.form.handler.purreceivebill.PurReceiveBillChangedHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryEditPlugin;

public class PurReceiveEntryEditPlugin extends MobImBillEntryEditPlugin {

	public PurReceiveEntryEditPlugin() {
		// 字段变动
		registerPropertyChangedHandler(new PurReceiveBillChangedHandler());
		// 重新计算分录
		registerPropertyChangedHandler(new PurReceiveBillEditPropertyChanged());
	}

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

}
