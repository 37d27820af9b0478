package kd.scmc.mobim.plugin.op.transdirbill;

import kd.scmc.msmob.plugin.tpl.optpl.BillTplSaveOp;

/**
 * 直调单-保存
 */
public class TransDirBillSaveOp extends BillTplSaveOp {

}
