// Stand-in for the platform class kd.bos.context.RequestContext: the current user and org, from the data file's "context".
package kd.bos.context;

import kd.bos.standin.Store;
import kd.bos.standin.Values;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    public long getCurrUserId() {
        return Values.toLong(Store.get().context("user"));
    }

    public long getOrgId() {
        return Values.toLong(Store.get().context("org"));
    }

    public String getUserName() {
        return String.valueOf(Store.get().context("username"));
    }

    public kd.bos.lang.Lang getLang() {
        return kd.bos.lang.Lang.zh_CN;
    }
}
