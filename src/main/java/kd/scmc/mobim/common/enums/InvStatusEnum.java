/*
 * Pairs each inventory status id, kept as a string, with a localized label; getName returns the id
 * and getValue returns the label.
 */
package kd.scmc.mobim.common.enums;

public enum InvStatusEnum {
    AVAILABLE("691928582720825344",new MultiLangEnumBridge("可用","InvStatusEnum_0","scmc-mobim-form")),
    PRECHECK("691930349319792640",new MultiLangEnumBridge("待检","InvStatusEnum_1","scmc-mobim-form")),
    FREEZE("691930486079203328",new MultiLangEnumBridge("冻结","InvStatusEnum_2","scmc-mobim-form")),
    DISCARD("691928796160567296",new MultiLangEnumBridge("报废","InvStatusEnum_3","scmc-mobim-form")),
    UNDERWAY("1083822835358873600",new MultiLangEnumBridge("在途","InvStatusEnum_4","scmc-mobim-form"));;


    /**
     * Holds the status record id as text, not a display name.
     */
    private String name;
    private final MultiLangEnumBridge bridge;

    InvStatusEnum(final String name, final MultiLangEnumBridge bridge) {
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
     * Reverse lookup from label to id: the argument is matched against each getValue label, and
     * null or an unknown label returns null.
     */
    public static String getName(String value) {
        String name = null;
        for (InvStatusEnum status : InvStatusEnum.values()) {
            if (status.getValue().equals(value)) {
                name = status.name;
                break;
            }
        }
        return name;
    }

}
