/*
 * Entry view page plugin whose only change is setting the entry collection key to "entryentity".
 */
package kd.scmc.mobim.plugin.form.ininv;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;

public class PurInBillEntryViewPlugin extends MobImBillEntryViewPlugin{
	@Override
	public String getEntryEntity() {
		return "entryentity";
	}
}
