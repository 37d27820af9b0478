// Stand-in for another module's class kd.scmc.msmob.common.utils.CommonUtils: the message of an error code (here the code is its message).
package kd.scmc.msmob.common.utils;

public class CommonUtils {

    public static String getCodeErrorMessage(String errorCode) {
        return errorCode;
    }
}
