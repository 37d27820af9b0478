// Stand-in for the platform class kd.bos.extplugin.PluginProxy: calls the plug-ins of an extension point; the stand-in installs none.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** With no extension installed, only the default plug-in (where one is given) is called. */
public class PluginProxy<T> {

    private final T defaultPlugin;

    private PluginProxy(T defaultPlugin) {
        this.defaultPlugin = defaultPlugin;
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extensionPoint) {
        return new PluginProxy<>(defaultPlugin);
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extensionPoint, Object filter) {
        return new PluginProxy<>(defaultPlugin);
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extensionPoint) {
        return new PluginProxy<>(null);
    }

    /** The default plug-in, then the extensions. */
    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> out = new ArrayList<>();
        if (defaultPlugin != null) {
            out.add(call.apply(defaultPlugin));
        }
        return out;
    }

    /** The extensions in place of the default plug-in; the default when there are none. */
    public <R> List<R> callReplace(Function<T, R> call) {
        return callAfter(call);
    }

    /** The extensions, if any. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return new ArrayList<>();
    }
}
