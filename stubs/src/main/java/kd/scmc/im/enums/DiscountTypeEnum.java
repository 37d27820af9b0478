// Stand-in for another module's enum kd.scmc.im.enums.DiscountTypeEnum: how an entry row's discount is given.
package kd.scmc.im.enums;

/** The row field "discounttype" holds the value: "NULL" no discount, "A" a rate in percent, "B" an amount off each unit. */
public enum DiscountTypeEnum {
    NULL("NULL"), DISRATE("A"), UNITDIS("B");

    private final String value;

    DiscountTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of the value; an unknown value gives NULL. */
    public static DiscountTypeEnum get(String value) {
        for (DiscountTypeEnum t : values()) {
            if (t.value.equals(value)) {
                return t;
            }
        }
        return NULL;
    }
}
