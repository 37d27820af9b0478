// Stand-in for the platform class kd.bos.form.operate.MutexHelper: the network lock on a bill while a page edits it.
package kd.bos.form.operate;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.standin.Store;

/** A lock is held by a page; the data file's "locks" (entity to ids) are held by another user. */
public class MutexHelper {

    public static boolean require(IFormView view, String entity, Object pk, String operateKey, boolean strict, StringBuilder errMsg) {
        Map<String, String> locks = Store.get().locks();
        String key = entity + "#" + pk;
        String holder = locks.get(key);
        com.alibaba.fastjson.JSONArray held = Store.get().section("locks").getJSONArray(entity);
        for (int i = 0; holder == null && held != null && i < held.size(); i++) {
            if (kd.bos.standin.Values.same(held.get(i), pk)) {
                holder = "another user";
            }
        }
        if (holder != null && !holder.equals(view.getPageId())) {
            errMsg.append("The bill is being edited by ").append(holder).append('.');
            return false;
        }
        locks.put(key, view.getPageId());
        return true;
    }

    public static boolean release(String entity, String operateKey, Object pk) {
        return Store.get().locks().remove(entity + "#" + pk) != null;
    }
}
