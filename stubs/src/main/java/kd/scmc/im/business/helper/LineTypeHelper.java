// Stand-in for another module's class kd.scmc.im.business.helper.LineTypeHelper: a business type's default line type.
package kd.scmc.im.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/** A "bd_biztype" row names its default "bd_linetype" in "defaultlinetype". */
public class LineTypeHelper {

    /** The default line type id of the business type; null when it names none. */
    public static Long getDefaultLineType(Long bizTypeId) {
        DynamicObject bizType = Store.get().find("bd_biztype", bizTypeId);
        Object lineType = bizType == null ? null : bizType.get("defaultlinetype");
        return Values.isEmptyId(Values.plain(lineType)) ? null : Values.toLong(lineType);
    }
}
