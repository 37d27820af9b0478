/*
 * Reuses the inherited mobile inventory bill list behaviour unchanged.
 */
package kd.scmc.mobim.plugin.form.outbill;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImOldBillListPlugin;

public class MaterialReqOutBillListPlugin extends MobImOldBillListPlugin {

}
