package kd.scmc.mobim.common.consts;

/**
 * 其它出入库单标识
 *
 */
public class OtherBillConst {

	/**移动PC-其它入库单-查看态*/
	public static final String MOBIM_OTHER_IN_BILL_VIEW = "mobim_otherinbillview";
	
	/**移动PC-其它入库单-编辑态*/
	public static final String MOBIM_OTHER_IN_BILL_EDIT = "mobim_otherinbilledit";
	
	/**移动PC-其它入库单-分录-编辑态 */
	public static final String MOBIM_OTHER_IN_ENTRY_EDIT = "mobim_otherinentryedit";
	
	/**移动PC-其它入库单-分录-查看态 */
	public static final String MOBIM_OTHER_IN_ENTRY_VIEW = "mobim_otherinentryview";
	
	/**移动pc-其它出库单-查看态*/
	public static final String MOBIM_OTHER_OUT_BILL_VIEW = "mobim_otheroutbillview";

	/**移动pc-其它出库单-编辑态*/
	public static final String MOBIM_OTHER_OUT_BILL_EDIT = "mobim_otheroutbilledit";
	
	/**移动pc-其它出库单-分录-查看态*/
	public static final String MOBIM_OTHER_OUT_ENTRY_VIEW = "mobim_otheroutentryview";
	
	/**移动pc-其它出库单-分录-编辑态*/
	public static final String MOBIM_OTHER_OUT_ENTRY_EDIT = "mobim_otheroutentryedit";
	
}
