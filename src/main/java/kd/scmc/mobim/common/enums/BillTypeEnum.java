/*
 * Pairs each inventory bill list form key with a localized caption; getName returns the form key
 * and getValue returns the caption.
 */
package kd.scmc.mobim.common.enums;

/**
 * 单据类型标识枚举
 */
public enum BillTypeEnum {
    PUR_IN_BILL("mobim_purinbilllist", new MultiLangEnumBridge("采购入库","BillTypeEnum_0","scmc-mobim-form")),
    PROD_IN_BILL("mobim_productbillinlist", new MultiLangEnumBridge("生产入库","BillTypeEnum_1","scmc-mobim-form")),
    OTHER_IN_BILL("mobim_otherinbilllist", new MultiLangEnumBridge("其他入库","BillTypeEnum_2","scmc-mobim-form")),
    SAL_OUT_BILL("mobim_saloutbilllist", new MultiLangEnumBridge("销售出库","BillTypeEnum_3","scmc-mobim-form")),
    MAT_OUT_BILL("mobim_materialoutpicklist", new MultiLangEnumBridge("领料出库","BillTypeEnum_4","scmc-mobim-form")),
    OTHER_OUT_BILL("mobim_otheroutbilllist", new MultiLangEnumBridge("其他出库","BillTypeEnum_5","scmc-mobim-form"));
    ;


    /**
     * Holds the list form key, not a display name.
     */
    private String name;
    private final MultiLangEnumBridge bridge;


    BillTypeEnum(final String name, final MultiLangEnumBridge bridge) {
        this.name = name;
        this.bridge = bridge;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return bridge.loadKDString();
    }

    /**
     * Reverse lookup: value is compared with each constant's caption from getValue, and the
     * matching form key is returned, e.g. the OTHER_IN_BILL caption gives "mobim_otherinbilllist";
     * no match or null gives null.
     */
    public static String getName(String value) {
        String name = null;
        for (BillTypeEnum type : BillTypeEnum.values()) {
            if (type.getValue().equals(value)) {
                name = type.name;
                break;
            }
        }
        return name;
    }
}
