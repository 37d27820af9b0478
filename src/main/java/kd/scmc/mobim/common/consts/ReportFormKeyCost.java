package kd.scmc.mobim.common.consts;

/**
 * 报表表单key常量类
 *
 */
public class ReportFormKeyCost {

	/**库存账龄*/
	public static final String INV_BILL_AGE_REPORT = "invBillAgeReport";
}
