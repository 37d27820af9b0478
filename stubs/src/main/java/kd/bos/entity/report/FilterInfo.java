// Stand-in for the platform class kd.bos.entity.report.FilterInfo: the filter values a report is given, by field.
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterInfo {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void addFilterItem(String propName, Object value, String compareType) {
        values.put(propName, value);
    }

    /** The stand-in's own: the value given for the field, or null. */
    public Object getValue(String propName) {
        return values.get(propName);
    }
}
