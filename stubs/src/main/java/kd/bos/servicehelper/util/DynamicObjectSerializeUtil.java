// Stand-in for the platform class kd.bos.servicehelper.util.DynamicObjectSerializeUtil: rows to text and back.
package kd.bos.servicehelper.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.Store;

/**
 * JSON: a row is an object of its values; an entry is an array of rows; a referred row is its entity,
 * under "_entity", and its id, and is read back as the stored row.
 */
public class DynamicObjectSerializeUtil {

    private static final String ENTITY = "_entity";

    /**
     * The type argument is ignored in this stub: every raw value of each row is written, whereas
     * the platform serializes a row by the properties of the given type.
     */
    public static String serialize(Object[] rows, DynamicObjectType type) {
        List<Object> out = new ArrayList<>();
        for (Object row : rows) {
            out.add(plain(row, true));
        }
        return JSON.toJSONString(out);
    }

    private static Object plain(Object value, boolean whole) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(plain(row, true));
            }
            return rows;
        }
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(ENTITY, row.getDynamicObjectType().getName());
            if (!whole) {
                out.put("id", row.getPkValue());
                return out;
            }
            for (Map.Entry<String, Object> e : row.rawValues().entrySet()) {
                out.put(e.getKey(), plain(e.getValue(), false));
            }
            return out;
        }
        return value;
    }

    public static Object[] deserialize(String text, DynamicObjectType type) {
        JSONArray rows = JSON.parseArray(text);
        Object[] out = new Object[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            out[i] = fill(new DynamicObject(type), rows.getJSONObject(i));
        }
        return out;
    }

    private static DynamicObject fill(DynamicObject row, JSONObject json) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            if (ENTITY.equals(e.getKey())) {
                continue;
            }
            if (v instanceof JSONArray) {
                DynamicObjectCollection entry = row.getDynamicObjectCollection(e.getKey());
                for (Object item : (JSONArray) v) {
                    entry.add(fill(new DynamicObject(entry.getDynamicObjectType()), (JSONObject) item));
                }
            } else if (v instanceof JSONObject) {
                JSONObject ref = (JSONObject) v;
                row.set(e.getKey(), Store.get().loadRef(ref.getString(ENTITY), ref.get("id")));
            } else {
                row.set(e.getKey(), v);
            }
        }
        return row;
    }
}
