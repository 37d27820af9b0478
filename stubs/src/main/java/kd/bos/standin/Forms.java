// The stand-in's own: the form registry, read from forms.properties on the class path (the project's own forms).
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * "formid = class, class" names the plug-ins a form runs; "formid.entity" the stored entity it shows;
 * "formid.fields = name:kind, ..." the kind of a field ("entry.field" for an entry's); and
 * "formid.controls = key:Type, ..." the type of a control that is not a field.
 */
public final class Forms {

    private static Properties registry;

    private Forms() {
    }

    private static synchronized Properties registry() {
        if (registry == null) {
            registry = new Properties();
            try (InputStream in = Forms.class.getClassLoader().getResourceAsStream("forms.properties")) {
                if (in != null) {
                    registry.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return registry;
    }

    public static String get(String key) {
        String v = registry().getProperty(key);
        return v == null ? null : v.trim();
    }

    public static List<String> plugins(String formId) {
        List<String> out = new ArrayList<>();
        String v = get(formId);
        if (v != null) {
            for (String c : v.split(",")) {
                if (!c.trim().isEmpty()) {
                    out.add(c.trim());
                }
            }
        }
        return out;
    }

    public static Map<String, String> pairs(String key) {
        Map<String, String> out = new LinkedHashMap<>();
        String v = get(key);
        if (v != null) {
            for (String pair : v.split(",")) {
                String[] kv = pair.trim().split(":");
                if (kv.length == 2) {
                    out.put(kv[0].trim(), kv[1].trim());
                }
            }
        }
        return out;
    }

    /** The registered forms that show the entity ("formid.entity"). */
    public static List<String> formsOf(String entity) {
        List<String> out = new ArrayList<>();
        for (String key : registry().stringPropertyNames()) {
            if (key.endsWith(".entity") && get(key).equals(entity)) {
                out.add(key.substring(0, key.length() - ".entity".length()));
            }
        }
        return out;
    }
}
