package kd.scmc.mobim.plugin.op.transdirbill;

import kd.scmc.msmob.plugin.tpl.optpl.BillTplSaveOp;

/**
 * 转运申请单-保存
 */
public class TransApplyBillSaveOp extends BillTplSaveOp {

}
