// Stand-in for the platform class kd.bos.entity.AppMetadataCache: the apps, read from the data file's table t_meta_bizapp.
package kd.bos.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.Store;

/** An app is a row of t_meta_bizapp: its number "fnumber" and its org function "forgfunc". */
public class AppMetadataCache {

    public static AppInfo getAppInfo(String appId) {
        JSONArray apps = Store.get().section("tables").getJSONArray("t_meta_bizapp");
        for (int i = 0; apps != null && i < apps.size(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("fnumber").equals(appId)) {
                return new AppInfo(app.getString("forgfunc"));
            }
        }
        return new AppInfo(null);
    }
}
