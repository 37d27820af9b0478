/*
 * Pairs each bill status code, A to D, with a localized display label, and maps a code back to its
 * label.
 */
package kd.scmc.mobim.common.enums;

public enum BillStatusEnum {
    SAVE(new MultiLangEnumBridge("暂存","BillStatusEnum_0","scmc-mobim-form"), "A"),
    SUBMIT(new MultiLangEnumBridge("已提交","BillStatusEnum_1","scmc-mobim-form"),"B"),
    AUDIT(new MultiLangEnumBridge("已审核","BillStatusEnum_2","scmc-mobim-form"),"C"),
    CLOSE(new MultiLangEnumBridge("已关闭","BillStatusEnum_3","scmc-mobim-form"),"D");
    private final MultiLangEnumBridge bridge;


    private String value;

    BillStatusEnum(final MultiLangEnumBridge bridge, final String value) {
        this.bridge = bridge;
        this.value = value;
    }

    /**
     * The label is fetched through the bridge on each call, not stored in the constant.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }


    /**
     * Linear scan over the four constants, e.g. "C" yields AUDIT's label; an unknown or null code
     * returns null.
     */
    public static String getName(String value) {
        String name = null;
        for (BillStatusEnum status : BillStatusEnum.values()) {
            if (status.getValue().equals(value)) {
                name = status.getName();
                break;
            }
        }
        return name;
    }
}
