/*
 * Submit operation whose behaviour all comes from BillTplSubmitOp.
 */
package kd.scmc.mobim.plugin.op.transinbill;

import kd.scmc.msmob.plugin.tpl.optpl.BillTplSubmitOp;

public class TransInBillSubmitOp extends BillTplSubmitOp {}
