// Stand-in for another module's class kd.scmc.im.business.helper.ImLotHelper: the lots an inventory org keeps of its materials.
package kd.scmc.im.business.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** A lot is a "bd_lot" row: its "number", "material", "createorg", "producedate" and "expirydate". */
public class ImLotHelper {

    /** The lots of the given orgs, materials and numbers, by "org_material_number". */
    public static Map<String, DynamicObject> getLotIntrackMap(Set<Object> orgIds, Set<Object> materialIds, Set<String> lotNumbers) {
        QFilter filter = new QFilter("createorg", "in", orgIds);
        filter.and("material", "in", materialIds);
        filter.and("number", "in", lotNumbers);
        Map<String, DynamicObject> lots = new HashMap<>();
        for (DynamicObject lot : BusinessDataServiceHelper.load("bd_lot", null, new QFilter[] {filter})) {
            lots.put(lot.get("createorg_id") + "_" + lot.get("material_id") + "_" + lot.getString("number"), lot);
        }
        return lots;
    }
}
