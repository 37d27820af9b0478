// Stand-in for the platform class kd.bos.servicehelper.botp.ConvertMetaServiceHelper: the push settings of a bill.
package kd.bos.servicehelper.botp;

import kd.bos.entity.LinkSetElement;

public class ConvertMetaServiceHelper {

    /** How the bill's rows record their source rows; the stand-in's bills keep no such records, so none. */
    public static LinkSetElement loadLinkSet(String entity) {
        return null;
    }
}
