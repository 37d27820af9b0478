// Stand-in for the platform class kd.bos.form.events.MobFilterSortInitArgs: a mobile list sets up its filter columns.
package kd.bos.form.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobFilterSortInitArgs {

    private final Map<String, FilterColumn> columns = new LinkedHashMap<>();

    public FilterColumn getFilterColumn(String field) {
        return columns.computeIfAbsent(field, k -> new FilterColumn());
    }

    public Map<String, FilterColumn> getFilterColumns() {
        return columns;
    }

    /** A filter column of the list; its default values bound the field. */
    public static class FilterColumn {

        private Object[] defaultValues;

        public void setDefaultValues(Object[] defaultValues) {
            this.defaultValues = defaultValues;
        }

        public Object[] getDefaultValues() {
            return defaultValues;
        }
    }
}
