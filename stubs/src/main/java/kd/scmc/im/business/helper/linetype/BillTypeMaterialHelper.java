// Stand-in for another module's class kd.scmc.im.business.helper.linetype.BillTypeMaterialHelper: which materials a line type admits.
package kd.scmc.im.business.helper.linetype;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/** A "bd_linetype" row may name a service attribute ("serviceattribute"): its materials are those of that attribute. */
public class BillTypeMaterialHelper {

    /**
     * One filter whose value is the line type's service attribute id, or 1 (no limit) when it names
     * none; null when the line type is not stored. The bill and business types do not narrow it here.
     */
    public static QFilter[] getQFilterByLineType(Long billTypeId, Long bizTypeId, Long lineTypeId, boolean material) {
        DynamicObject lineType = Store.get().find("bd_linetype", lineTypeId);
        if (lineType == null) {
            return null;
        }
        Object attr = Values.plain(lineType.get("serviceattribute"));
        return new QFilter[] {new QFilter("serviceattribute", "=", Values.isEmptyId(attr) ? (Object) 1 : (Object) Values.toLong(attr))};
    }
}
