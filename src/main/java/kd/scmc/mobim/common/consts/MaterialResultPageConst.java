/*
 * Holds three string keys for the material scan result page: material type, name and number.
 */
package kd.scmc.mobim.common.consts;

/**
 * 物料扫码返回结果页面Key
 *
 */
public class MaterialResultPageConst {
	public static final String MATERIAL_TYPE = "materialtype";

	public static final String NAME = "name";

	public static final String NUMBER = "number";
}
