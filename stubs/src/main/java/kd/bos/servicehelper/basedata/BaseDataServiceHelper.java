// Stand-in for the platform class kd.bos.servicehelper.basedata.BaseDataServiceHelper: which base data an org may use.
package kd.bos.servicehelper.basedata;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

/** A base data row with a "useorg" is used by that org only; a row without one is shared by all orgs. */
public class BaseDataServiceHelper {

    /** One condition (callers join theirs to it with and): the row's useorg is the org or empty. */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("useorg", "in", Arrays.asList(orgId, null));
    }
}
