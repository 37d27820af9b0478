/*
 * Style keys and colour values for stock states. Available, pre-locked, frozen and defective stock
 * each have a foreground and a background colour. The available background is a hex value, while
 * the other backgrounds use rgba with partial alpha.
 */
package kd.scmc.mobim.common.consts;

/**
 * 移动库存样例样式常量类
 *
 */
public class StyleConst {
	/**
	 * The short keys fc and bc select whether a colour is set as foreground or background.
	 */
	public static final String FOREGROUND_COLOR = "fc";
	
	public static final String BACKGROUND_COLOR = "bc";
	
	/**
	 * 可用字体颜色
	 */
	public static final String FC_AVAILABLE = "#1BA854";
	
	/**
	 * 可用背景色
	 */
	public static final String BC_AVAILABLE = "#F2FFF5";
	
	/**
	 * 预锁库存字体颜色
	 */
	public static final String FC_PRECHECK = "#7f7f00";
	
	/**
	 * 预锁库存背景色
	 */
	public static final String BC_PRECHECK = "rgba(191,191,0,0.15)";
	
	/**
	 * 冻结库存字体颜色
	 */
	public static final String FC_FREEZE = "#7f7f7f";
	
	/**
	 * 冻结库存背景色 
	 */
	public static final String BC_FREEZE = "rgba(229,229,229,0.5)";
	
	/**
	 * 不良品库存字体颜色
	 */
	public static final String FC_DISCARD = "#ff0000";
	
	/**
	 * 不良品库存背景色
	 */
	public static final String BC_DISCARD = "rgba(255,170,86,0.15)";
}
