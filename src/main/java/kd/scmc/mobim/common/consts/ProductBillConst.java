package kd.scmc.mobim.common.consts;

/**
 * 成品入库单标识
 *
 */
public class ProductBillConst {

	/**移动PC-成品入库单-查看态*/
	public static final String MOBIM_PRODUCT_IN_BILL_VIEW = "mobim_productbillinview";
	
	/**移动PC-成品入库单-编辑态*/
	public static final String MOBIM_PRODUCT_BILL_IN_EDIT = "mobim_productbillinedit";
	
	/**移动PC-成品入库单-分录-编辑态 */
	public static final String MOBIM_PRODUCT_IN_ENTRY_EDIT = "mobim_productinentryedit";
	
	/**移动PC-成品入库单-分录-查看态 */
	public static final String MOBIM_PRODUCT_IN_ENTRY_VIEW = "mobim_productinentryview";
}
