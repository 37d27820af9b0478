package kd.scmc.mobim.common.consts;

/**
 * 移动-采购入库单分录常量类
 *
 */
public class PurInBillEntryMobConst {

	/**
	 * 移动端采购入库单分录 删除的分录 entry
	 */
	public static final String ENTRY_DEL_ENTRY = "delentry";
	
	
}
