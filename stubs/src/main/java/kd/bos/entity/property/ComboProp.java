// Stand-in for the platform class kd.bos.entity.property.ComboProp: a field that takes one of a set of values.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.standin.Store;

/** Its items are the data file's "meta" of the entity under "combos": field to {value: caption}. */
public class ComboProp extends DynamicProperty {

    public ComboProp(String name) {
        super(name);
        setKind("string");
    }

    public List<ValueMapItem> getComboItems() {
        List<ValueMapItem> items = new ArrayList<>();
        JSONObject combos = getParent() == null ? null : Store.get().meta(getParent().getName()).getJSONObject("combos");
        JSONObject values = combos == null ? null : combos.getJSONObject(getName());
        if (values != null) {
            for (Map.Entry<String, Object> v : values.entrySet()) {
                items.add(new ValueMapItem(v.getKey(), new LocaleString(String.valueOf(v.getValue()))));
            }
        }
        return items;
    }
}
