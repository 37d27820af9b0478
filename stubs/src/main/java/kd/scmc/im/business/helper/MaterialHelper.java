// Stand-in for another module's class kd.scmc.im.business.helper.MaterialHelper: a material's master and its business unit.
package kd.scmc.im.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

/** A material's business information (e.g. "bd_materialinventoryinfo") refers to its master "bd_material" in "masterid". */
public class MaterialHelper {

    /** The master material of a business information row, or null. */
    public static DynamicObject getMaterialByMatBiz(DynamicObject matBiz) {
        return matBiz == null ? null : matBiz.getDynamicObject("masterid");
    }

    /** The unit the business information names ("inventoryunit"), else the master's base unit; null without a material. */
    public static DynamicObject getMaterialBizUnit(DynamicObject matBiz) {
        if (matBiz == null) {
            return null;
        }
        DynamicObject unit = matBiz.getDynamicObject("inventoryunit");
        DynamicObject master = getMaterialByMatBiz(matBiz);
        return unit != null || master == null ? unit : master.getDynamicObject("baseunit");
    }
}
