package kd.scmc.mobim.common.consts;

/**
 * 领料出库单单据标识
 *
 */
public class MaterialPickBillConst {
	/**移动端-领料出库-查看态*/
	public static final String MOBIM_MATERIAL_PICK_OUT_VIEW = "mobim_materialoutpickview";
	/**移动端-领料出库-编辑态*/
	public static final String MOBIM_MATERIAL_PICK_OUT_EDIT = "mobim_materialoutpickedit";
	
	/**移动端-领料出库单-分录行-查看态*/
	public static final String MOBIM_MATERIAL_PICK_OUT_ENTRY_VIEW = "mobim_pickoutentryview";
	
	/**移动端-领料出库单-分录行-编辑态*/
	public static final String MOBIM_MATERIAL_PICK_OUT_ENTRY_EDIT = "mobim_pickoutentryedit";
}
