// Stand-in for the platform class kd.bos.entity.filter.FilterBuilder: writes a stored filter as a condition text.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

public class FilterBuilder {

    private final FilterCondition condition;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    /** One text: each row as "field op value", joined by and (texts quoted). */
    public String[] buildFilterScript() {
        List<String> parts = new ArrayList<>();
        for (SimpleFilterRow row : condition.getFilterRow()) {
            Object v = row.getValue().isEmpty() ? null : row.getValue().get(0);
            String literal = v instanceof Number || v instanceof Boolean ? String.valueOf(v) : "'" + v + "'";
            parts.add(row.getFieldName() + " " + row.getCompareType() + " " + literal);
        }
        return new String[] {String.join(" and ", parts)};
    }
}
