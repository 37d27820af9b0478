package kd.scmc.mobim.plugin.op.transoutbill;

import kd.scmc.msmob.plugin.tpl.optpl.BillTplSubmitOp;

/**
 * 调拨出库单提交
 */
public class TransOutBillSubmitOp extends BillTplSubmitOp {}
