package kd.scmc.mobim.plugin.op.transinbill;

import kd.scmc.msmob.plugin.tpl.optpl.BillTplSaveOp;

/**
 * 调拨入库单保存
 */
public class TransInBillSaveOp extends BillTplSaveOp {}
