// Stand-in for another module's enum kd.bd.sbd.enums.CalDirectionEnum: which shelf-life date a material derives from the other.
package kd.bd.sbd.enums;

/** The material field "caldirection": "A" both dates, "B" the expiry date from the produce date, "C" the produce date from the expiry date. */
public enum CalDirectionEnum {
    CALBOTH("A"), CALENDDATE("B"), CALSTARTDATE("C");

    private final String value;

    CalDirectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
