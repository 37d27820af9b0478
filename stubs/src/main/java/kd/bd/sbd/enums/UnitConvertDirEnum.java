// Stand-in for another module's enum kd.bd.sbd.enums.UnitConvertDirEnum: which way a material's second unit converts.
package kd.bd.sbd.enums;

/** The material field "unitconvertdir": "A" inventory unit to second unit, "B" second unit to inventory unit, "C" both ways. */
public enum UnitConvertDirEnum {
    UINV_U2ND("A"), U2ND_UINV("B"), UINVANDU2ND("C");

    private final String value;

    UnitConvertDirEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
