// Stand-in for another module's enum kd.bd.sbd.enums.EnableStatusEnum: base data that is enabled, stored as "1" in "enable".
package kd.bd.sbd.enums;

public enum EnableStatusEnum {
    ENABLE("1");

    private final String value;

    EnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
