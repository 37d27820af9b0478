package kd.scmc.mobim.plugin.form.inbill;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImOldBillListPlugin;

/**
 * @Description: 其他入库单列表
 */
public class OtherInBillListPlugin extends MobImOldBillListPlugin {

}
