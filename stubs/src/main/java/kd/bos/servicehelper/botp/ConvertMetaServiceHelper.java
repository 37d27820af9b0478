// Stand-in for the platform class kd.bos.servicehelper.botp.ConvertMetaServiceHelper: the push settings of a bill.
package kd.bos.servicehelper.botp;

import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.standin.Botp;

public class ConvertMetaServiceHelper {

    /** How the bill's rows record their source rows: its "billentry" rows in the sub-entry a push links them in (kd.bos.standin.Botp). */
    public static LinkSetElement loadLinkSet(String entity) {
        LinkSetElement linkSet = new LinkSetElement();
        linkSet.getItems().add(new LinkSetItemElement("billentry", Botp.linkEntry(entity)));
        return linkSet;
    }
}
