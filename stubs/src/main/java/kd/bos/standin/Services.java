// The stand-in's own: the other apps' services that the code calls, each a plain replacement that lets the code run.
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class Services {

    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        // The AI assistant's page: the stand-in has no assistant, so it names the page it would open.
        SERVICES.put("cbp.CbpService.getH5Url", a -> "standin:cbp?scene=" + a[0] + "&app=" + a[1] + "&sales=" + a[2]);
    }

    private Services() {
    }

    public static void register(String name, Function<Object[], Object> service) {
        SERVICES.put(name, service);
    }

    public static Object invoke(String name, Object[] params) {
        Function<Object[], Object> service = SERVICES.get(name);
        if (service == null) {
            throw new IllegalStateException("the stand-in has no service " + name);
        }
        return service.apply(params);
    }
}
