/*
 * Read-only page for one purchase receive bill entry, bound to entryentity.
 */
package kd.scmc.mobim.plugin.form.purreceive;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;

public class PurReceiveEntryViewPlugin extends MobImBillEntryViewPlugin {

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

}
