/*
 * Holds the scan key, which has the same value as AppHomeConst.SCAN_KEY.
 */
package kd.scmc.mobim.common.consts;

public class CountScanContentConst {
    /** 扫描条码 */
    public static final String SCAN_KEY ="scan_key";
}
