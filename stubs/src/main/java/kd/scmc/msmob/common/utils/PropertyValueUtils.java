// Stand-in for another module's class kd.scmc.msmob.common.utils.PropertyValueUtils: the project's own kd.scmc.mobim.common.utils.PropertyValueUtils holds the same member.
package kd.scmc.msmob.common.utils;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class PropertyValueUtils {

    /** Whether the change at the index of the change set changed the value (see the project's own class). */
    public static boolean isValueChanged(PropertyChangedArgs e, int dataIndex) {
        return kd.scmc.mobim.common.utils.PropertyValueUtils.isValueChanged(e, dataIndex);
    }
}
