// Stand-in for another module's class kd.scmc.im.business.helper.InvBillHelper: which bills' rows take stock in or out.
package kd.scmc.im.business.helper;

import java.util.Arrays;
import java.util.List;

/** The rows ("billentry") of the in bills take stock in, those of the out bills take it out; transfers and moves do both. */
public class InvBillHelper {

    private static final List<String> IN = Arrays.asList("im_purinbill", "im_ospurinbill", "im_purreceivebill", "im_otherinbill",
            "im_productinbill", "im_mdc_mftmanuinbill", "im_mdc_mftreturnbill", "im_mdc_omcmplinbill", "im_initbill",
            "im_transinbill", "im_transdirbill", "im_locationtransfer", "im_adjustbill");

    private static final List<String> OUT = Arrays.asList("im_saloutbill", "im_otheroutbill", "im_materialreqoutbill",
            "im_mdc_mftproorder", "im_transoutbill", "im_transdirbill", "im_locationtransfer", "im_adjustbill");

    public static boolean isInEntry(String billName, String entryKey) {
        return "billentry".equals(entryKey) && IN.contains(billName);
    }

    public static boolean isOutEntry(String billName, String entryKey) {
        return "billentry".equals(entryKey) && OUT.contains(billName);
    }
}
