// Stand-in for another module's enum kd.scmc.im.enums.PrecisionAccountEnum: how a unit rounds to its precision.
package kd.scmc.im.enums;

import java.math.RoundingMode;

/** A unit's "precisionaccount": 1 rounds half up, 2 rounds up, 3 cuts off; any other value rounds half up. */
public enum PrecisionAccountEnum {
    ROUND(1, RoundingMode.HALF_UP), CARRY(2, RoundingMode.UP), TRUNCATE(3, RoundingMode.DOWN);

    private final int value;

    private final RoundingMode mode;

    PrecisionAccountEnum(int value, RoundingMode mode) {
        this.value = value;
        this.mode = mode;
    }

    /** The rounding mode of the value. */
    public static RoundingMode getEnumByVal(int value) {
        for (PrecisionAccountEnum e : values()) {
            if (e.value == value) {
                return e.mode;
            }
        }
        return ROUND.mode;
    }
}
