// Stand-in for another module's class kd.scmc.msmob.common.utils.ConverterUtils: turns platform filters into list conditions.
package kd.scmc.msmob.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.scmc.msmob.pojo.FilterCondition;

public class ConverterUtils {

    /** One list condition for each filter, with the filters joined to it. */
    public static List<FilterCondition> getFilterConditionList(List<QFilter> filters) {
        List<FilterCondition> conditions = new ArrayList<>();
        for (QFilter filter : filters) {
            conditions.add(new FilterCondition(filter));
        }
        return conditions;
    }
}
