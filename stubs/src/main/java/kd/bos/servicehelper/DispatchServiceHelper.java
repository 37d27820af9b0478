// Stand-in for the platform class kd.bos.servicehelper.DispatchServiceHelper: calls a service of another app.
package kd.bos.servicehelper;

import kd.bos.standin.Services;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return Services.invoke(appId + "." + serviceName + "." + methodName, params);
    }
}
