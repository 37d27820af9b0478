// Stand-in for another module's class kd.scmc.im.business.helper.linetype.BillTypeMaterialHelper: which materials a line type admits.
package kd.scmc.im.business.helper.linetype;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.standin.Values;
import kd.scmc.im.business.helper.LineTypeHelper;

/** A "bd_linetype" row may name a service attribute ("serviceattribute"): its materials are those of that attribute. */
public class BillTypeMaterialHelper {

    /** The line type settings of each business type that names a default line type. */
    public static Map<Long, LineTypeParam> getLineTypeByBillType(List<Long> bizTypeIds) {
        Map<Long, LineTypeParam> out = new HashMap<>();
        for (Long bizTypeId : bizTypeIds) {
            Long lineType = LineTypeHelper.getDefaultLineType(bizTypeId);
            if (lineType != null) {
                out.put(bizTypeId, new LineTypeParam(lineType));
            }
        }
        return out;
    }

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
