// Stand-in for another module's class kd.scmc.im.consts.BigDecimalConstants: decimals the quantity and amount rules use.
package kd.scmc.im.consts;

import java.math.BigDecimal;

public class BigDecimalConstants {

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    public static final BigDecimal ONE = BigDecimal.ONE;

    public static final BigDecimal ONEHUNDRED = new BigDecimal("100");

    /** The largest value a quantity or amount field holds: 13 digits before the point, 10 after. */
    public static final BigDecimal MAX_BIGDECIMAL_VALUE = new BigDecimal("9999999999999.9999999999");
}
