// Stand-in for another module's class kd.scmc.msmob.business.helper.SchemeOpHelper: the users' query schemes, kept as stored rows.
package kd.scmc.msmob.business.helper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Store;
import kd.scmc.msmob.common.enums.SchemeEnum;

/**
 * A scheme is a row of the stand-in entity "msmob_scheme": formkey, user, schemename, recent (the one
 * last used on that form, named "最近方案"), content_tag (the filter as text) and description.
 */
public class SchemeOpHelper {

    private static final String ENTITY = "msmob_scheme";

    /** The current user's recent scheme of the form, or null. */
    public static DynamicObject getRecentScheme(String formKey) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject recent = null;
        for (DynamicObject scheme : Store.get().rows(ENTITY)) {
            if (formKey.equals(scheme.getString("formkey")) && scheme.getLong("user") == userId && scheme.getBoolean("recent")) {
                recent = scheme;
            }
        }
        return recent;
    }

    /** Writes the current user's recent scheme of the form, a new one where there is none. */
    public static void saveRecentScheme(String formKey, String content, String description) {
        DynamicObject scheme = getRecentScheme(formKey);
        if (scheme == null) {
            scheme = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            scheme.set("formkey", formKey);
            scheme.set("user", RequestContext.get().getCurrUserId());
            scheme.set("recent", true);
            scheme.set("schemename", SchemeEnum.RECENT_SCHEME_NAME.getName());
        }
        scheme.set("content_tag", content);
        scheme.set("description", description);
        Store.get().save(scheme);
    }

    /** The scheme of that id, or null. */
    public static DynamicObject getSingleScheme(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }

    /** Writes the current user's scheme of the form under that name, a new one where there is none; gives its id. */
    public static Long saveScheme(String formKey, String name, String content, String description) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject scheme = null;
        for (DynamicObject row : Store.get().rows(ENTITY)) {
            if (formKey.equals(row.getString("formkey")) && row.getLong("user") == userId && !row.getBoolean("recent")
                    && name.equals(row.getString("schemename"))) {
                scheme = Store.copy(row);
            }
        }
        if (scheme == null) {
            scheme = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            scheme.set("formkey", formKey);
            scheme.set("user", userId);
            scheme.set("schemename", name);
        }
        scheme.set("content_tag", content);
        scheme.set("description", description);
        return (Long) Store.get().save(scheme).getPkValue();
    }
}
