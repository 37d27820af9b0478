// Stand-in for another module's enum kd.scmc.im.enums.InvalidEnum: whether a base data row is invalid.
package kd.scmc.im.enums;

public enum InvalidEnum {
    NO("0");

    private final String value;

    InvalidEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
