// Stand-in for another module's class kd.scmc.msmob.pojo.FilterCondition: a list condition, joined into one QFilter.
package kd.scmc.msmob.pojo;

import kd.bos.orm.query.QFilter;
import kd.scmc.msmob.common.enums.LogicSymbol;

public class FilterCondition {

    private final QFilter filter;

    public FilterCondition(String field, String compare, Object value) {
        this.filter = new QFilter(field, compare, value);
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
