// Stand-in for the platform class kd.bos.entity.property.MulBasedataProp: a field that refers to several rows of another entity.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Its value is a collection: a row for each referred row, "pkid" first and the referred row, "fbasedataid", at position 1. */
public class MulBasedataProp extends BasedataProp {

    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
        itemType = new DynamicObjectType(name);
        itemType.registerProperty(new DynamicProperty("pkid"));
        itemType.registerProperty(new BasedataProp("fbasedataid", baseEntityId));
    }

    /** The stand-in's own: the rows for what is set, an array or collection of ids or rows, or one of them; none for null. */
    public DynamicObjectCollection rows(Object value, Object parent) {
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType, parent);
        Collection<?> items = value == null ? Collections.emptyList() : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
        for (Object item : items) {
            DynamicObject row = rows.addNew();
            row.set("pkid", 0L);
            row.set("fbasedataid", item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                    ? ((DynamicObject) item).get("fbasedataid") : item);
        }
        return rows;
    }
}
