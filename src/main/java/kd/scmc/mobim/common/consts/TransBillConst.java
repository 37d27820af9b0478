package kd.scmc.mobim.common.consts;

/**
 * 调拨单
 *
 */
public class TransBillConst {
	
	/** 调拨出库单（跨组织调拨） --查看态*/
	public static final String MOBIM_TRANSFER_OUT_BILL_VIEW = "mobim_transoutbillview";
	
	/** 调拨入库单（跨组织调拨） --查看态*/
	public static final String MOBIM_TRANSFER_IN_BILL_VIEW = "mobim_transinbillview";
	
	/** 调拨入库单（跨组织调拨） --编辑态*/
	public static final String MOBIM_TRANSFER_IN_BILL_EDIT = "mobim_transinbilledit";
	
	/** 仓位调整 --查看态*/
	public static final String MOBIM_LOCATION_TRANSFER_VIEW = "mobim_locationtransview";
	
	/** 仓位调整 --编辑态*/
	public static final String MOBIM_LOCATION_TRANSFER_EDIT = "mobim_locationtransedit";
	
	
	/** 直接调拨 --查看态*/
	public static final String MOBIM_TRANSFER_DIR_BILL_VIEW = "mobim_transdirbillview";
	
	/** 直接调拨 --编辑态*/
	public static final String MOBIM_TRANSFER_DIR_BILL_EDIT = "mobim_transdirbilledit";
	
	/** 直接调拨-分录 --查看态*/
	public static final String MOBIM_TRANSFER_DIR_ENTRY_VIEW = "mobim_transdirentryview";
	
	/** 直接调拨-分录 --编辑态*/
	public static final String MOBIM_TRANSFER_DIR_ENTRY_EDIT = "mobim_transdirentryedit";
	
	/** 调拨出库单（跨组织调拨） --编辑态*/
	public static final String MOBIM_TRANSFER_OUT_BILL_EDIT = "mobim_transoutbilledit";
		
	/** 调拨出库单-分录 （跨组织调拨） --查看态*/
	public static final String MOBIM_TRANSFER_OUT_ENTRY_VIEW = "mobim_transoutentryview";
	
	/** 调拨出库单-分录 （跨组织调拨） --编辑态*/
	public static final String MOBIM_TRANSFER_OUT_ENTRY_EDIT = "mobim_transoutentryedit";
			
}
