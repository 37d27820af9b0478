// Stand-in for another module's class kd.scmc.msmob.pojo.FilterCondition: a list condition, joined into one QFilter.
package kd.scmc.msmob.pojo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.scmc.msmob.common.enums.LogicSymbol;

public class FilterCondition {

    private final String filterKey;

    private final QFilter filter;

    public FilterCondition(String field, String compare, Object value) {
        this.filterKey = field;
        this.filter = new QFilter(field, compare, value);
    }

    /** The field is one of the values. */
    public FilterCondition(String field, String[] values) {
        this(field, "in", values);
    }

    /** The field refers to one of the base data rows chosen in a multi-select field (each row's "fbasedataid_id"). */
    public FilterCondition(String field, DynamicObjectCollection chosen) {
        this(field, "in", idsOf(chosen));
    }

    /** The stand-in's own: a condition that is the given filter, with what is joined to it. */
    public FilterCondition(QFilter filter) {
        this.filterKey = filter.getProperty();
        this.filter = filter.copy();
    }

    private static List<Object> idsOf(DynamicObjectCollection chosen) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : chosen) {
            ids.add(row.get("fbasedataid_id"));
        }
        return ids;
    }

    /** The field the condition is on. */
    public String getFilterKey() {
        return filterKey;
    }

    public FilterCondition and(String field, String compare, Object value) {
        filter.and(field, compare, value);
        return this;
    }

    public FilterCondition or(String field, String compare, Object value) {
        filter.or(field, compare, value);
        return this;
    }

    /** Joins an expression such as "billentry.baseqty > billentry.joinbaseqty". */
    public FilterCondition of(String expression, LogicSymbol symbol) {
        if (symbol == LogicSymbol.OR) {
            filter.or(QFilter.of(expression));
        } else {
            filter.and(QFilter.of(expression));
        }
        return this;
    }

    public QFilter toQFilter() {
        return filter;
    }

    @Override
    public String toString() {
        return filter.toString();
    }
}
