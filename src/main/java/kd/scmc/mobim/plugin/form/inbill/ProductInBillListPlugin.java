/*
 * Inherits all of its list behaviour from MobImOldBillListPlugin and adds nothing.
 */
package kd.scmc.mobim.plugin.form.inbill;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImOldBillListPlugin;

public class ProductInBillListPlugin extends MobImOldBillListPlugin {

}
