// Stand-in for the platform class kd.bos.bill.AbstractMobBillPlugIn: a plug-in of a mobile bill form.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractMobFormPlugin;

public abstract class AbstractMobBillPlugIn extends AbstractMobFormPlugin {
}
