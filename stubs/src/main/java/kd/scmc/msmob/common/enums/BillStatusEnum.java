// Stand-in for another module's enum kd.scmc.msmob.common.enums.BillStatusEnum: a bill's status and its stored code.
package kd.scmc.msmob.common.enums;

public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C"), CLOSE("D");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
