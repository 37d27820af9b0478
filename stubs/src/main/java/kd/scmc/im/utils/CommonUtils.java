// Stand-in for another module's class kd.scmc.im.utils.CommonUtils: error messages and empty-row checks.
package kd.scmc.im.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Values;

public class CommonUtils {

    /** The message of an error code (see InvBillErrorCode), its %s places filled with the arguments. */
    public static String getCodeErrorMessage(String code, Object... args) {
        return args == null || args.length == 0 ? code : String.format(code, args);
    }

    /** A row is null when it is missing or has no id. */
    public static boolean isNull(DynamicObject row) {
        return row == null || Values.isEmptyId(row.getPkValue());
    }
}
