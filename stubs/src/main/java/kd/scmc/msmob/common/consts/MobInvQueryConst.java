// Stand-in for another module's class kd.scmc.msmob.common.consts.MobInvQueryConst: the quantity fields of the stock balance.
package kd.scmc.msmob.common.consts;

import java.util.Arrays;
import java.util.List;

public class MobInvQueryConst {

    public static final List<String> INV_REAL_BALANCE_QTY_FIELDS = Arrays.asList("qty", "baseqty", "qty2nd");

    public static final List<String> INV_REAL_BALANCE_AVBQTY_FIELDS = Arrays.asList("avbqty", "avbbaseqty", "avbqty2nd");
}
