// Stand-in for another module's class kd.scmc.im.formplugin.outbill.MaterialReqOutBillPlugin: the inventory app's plug-in of the material request out bill form.
package kd.scmc.im.formplugin.outbill;

import kd.bos.form.plugin.AbstractFormPlugin;

/** The project extends it and calls only what every form plug-in has. */
public class MaterialReqOutBillPlugin extends AbstractFormPlugin {
}
