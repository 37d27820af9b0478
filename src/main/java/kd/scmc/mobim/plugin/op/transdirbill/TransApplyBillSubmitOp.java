package kd.scmc.mobim.plugin.op.transdirbill;

import kd.scmc.msmob.plugin.tpl.optpl.BillTplSubmitOp;

/**
 * 转运申请单-提交
 */
public class TransApplyBillSubmitOp extends BillTplSubmitOp {
}
