// Stand-in for another module's class kd.scmc.im.business.helper.InspectionHelper: whether received goods need inspection.
package kd.scmc.im.business.helper;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

/** A material needs inspection when its master row ("bd_material") has "isinspect" true. */
public class InspectionHelper {

    /** The inspection question of one row: its material (master id), supplier and inspection org; null without a material. */
    public static JSONObject buildInspectionParam(DynamicObject supplier, DynamicObject material, DynamicObject inspOrg) {
        if (material == null) {
            return null;
        }
        DynamicObject master = material.getDynamicObject("masterid");
        JSONObject param = new JSONObject();
        param.put("material", master == null ? material.getPkValue() : master.getPkValue());
        param.put("supplier", supplier == null ? null : supplier.getPkValue());
        param.put("insporg", inspOrg == null ? null : inspOrg.getPkValue());
        return param;
    }

    /** The keys whose material needs inspection. */
    public static Set<String> calInspect(Map<String, JSONObject> params) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, JSONObject> e : params.entrySet()) {
            DynamicObject master = Store.get().find("bd_material", e.getValue().get("material"));
            if (master != null && master.getBoolean("isinspect")) {
                keys.add(e.getKey());
            }
        }
        return keys;
    }
}
