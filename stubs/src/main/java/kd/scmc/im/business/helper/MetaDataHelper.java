// Stand-in for another module's class kd.scmc.im.business.helper.MetaDataHelper: what an entity's type holds.
package kd.scmc.im.business.helper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MetaDataHelper {

    /** Whether the type has the field (declared in the data file's meta, or set on a row of it). */
    public static boolean isExistField(DynamicObjectType type, String field) {
        return type != null && type.getProperty(field) != null;
    }
}
