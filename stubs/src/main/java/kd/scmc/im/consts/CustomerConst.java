// Stand-in for another module's class kd.scmc.im.consts.CustomerConst: the fields of a customer that a bill's row takes.
package kd.scmc.im.consts;

import java.util.Arrays;
import java.util.List;

public class CustomerConst {

    /** What a sales row reads of a customer: its linkmen and its addresses. */
    public static List<String> getSelectorList() {
        return Arrays.asList("id", "number", "name", "entry_linkman.isdefault_linkman", "entry_linkman.invalid",
                "entry_address.address", "entry_address.isdefault_address", "entry_address.invalid");
    }
}
