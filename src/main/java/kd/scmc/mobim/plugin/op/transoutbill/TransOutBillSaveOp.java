/*
 * Save operation whose behaviour all comes from BillTplSaveOp.
 */
package kd.scmc.mobim.plugin.op.transoutbill;

import kd.scmc.msmob.plugin.tpl.optpl.BillTplSaveOp;

public class TransOutBillSaveOp extends BillTplSaveOp {}
