// The stand-in's own: pushing rows of source bills into a new target bill, as the platform's bill conversion would.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A plain field-by-field copy: the new bill takes the source head's fields that it has too, and
 * for each chosen source row a "billentry" row with the row's fields that it has. The data file's
 * "botp" section may name, per "source>target", a row field's value as another source field or a
 * difference of two ("qty": "qty - joinqty"); a rule for a head field of the target sets the head from
 * the source rows. Each new row is linked to its source row
 * (srcbillentity, srcbillid, srcbillentryid, srcbillnumber, and a row in its link entry: the target's
 * "meta" "link", else "billentry_lk").
 * The target's own "defaults" in the data file win over the copied head fields; the new bill is created now.
 */
public final class Botp {

    private static final List<String> NOT_COPIED = java.util.Arrays.asList("id", "billno", "billstatus", "seq");

    private Botp() {
    }

    /**
     * Pushes the chosen rows: each names a source bill and, where it names one, a row of its entry
     * ("billentry" unless the rows name another); a bill without a named row gives all its rows.
     */
    public static DynamicObject push(String srcEntity, List<ListSelectedRow> chosen, String targetEntity) {
        String entryKey = chosen.isEmpty() || chosen.get(0).getEntryEntityKey() == null ? "billentry" : chosen.get(0).getEntryEntityKey();
        QFilter filter = new QFilter("id", "in", Collections.emptyList());
        for (ListSelectedRow row : chosen) {
            QFilter one = new QFilter("id", "=", row.getPrimaryKeyValue());
            if (row.getEntryPrimaryKeyValue() != null) {
                one.and(entryKey + ".id", "=", row.getEntryPrimaryKeyValue());
            }
            filter.or(one);
        }
        return push(srcEntity, entryKey, filter.toArray(), targetEntity);
    }

    /** The sub-entry of a bill's "billentry" rows that links them to their source rows: the entity's "meta" "link", else "billentry_lk". */
    public static String linkEntry(String entity) {
        String link = Store.get().meta(entity).getString("link");
        return link == null ? "billentry_lk" : link;
    }

    /** Pushes the source rows in srcEntryKey that pass the filter. */
    public static DynamicObject push(String srcEntity, String srcEntryKey, QFilter[] filters, String targetEntity) {
        DynamicObject target = BusinessDataServiceHelper.newDynamicObject(targetEntity);
        MainEntityType type = Store.get().type(targetEntity);
        EntityType targetRowType = Store.entry(type, "billentry");
        JSONObject rules = Store.get().section("botp").getJSONObject(srcEntity + ">" + targetEntity);
        DynamicObjectCollection rows = target.getDynamicObjectCollection("billentry");
        String linkKey = linkEntry(targetEntity);
        boolean headCopied = false;
        for (Query.Ctx c : Query.select(srcEntity, Collections.singletonList(srcEntryKey + ".id"), filters, null)) {
            DynamicObject srcRow = c.entry(srcEntryKey);
            if (srcRow == null) {
                continue;
            }
            if (!headCopied) {
                copy(c.head(), target, type);
                headCopied = true;
            }
            DynamicObject row = rows.addNew();
            copy(srcRow, row, targetRowType);
            row.set("id", Store.get().newId());
            if (rules != null) {
                for (String field : rules.keySet()) {
                    boolean head = targetRowType.getProperty(field) == null && type.getProperty(field) != null;
                    (head ? target : row).set(field, evaluate(rules.getString(field), srcRow));
                }
            }
            row.set("srcbillentity", srcEntity);
            row.set("srcbillid", c.head().getPkValue());
            row.set("srcbillentryid", srcRow.getPkValue());
            row.set("srcbillnumber", c.head().get("billno"));
            DynamicObject link = row.getDynamicObjectCollection(linkKey).addNew();
            link.set("sbillid", c.head().getPkValue());
            link.set("sid", srcRow.getPkValue());
        }
        JSONObject defaults = Store.get().meta(targetEntity).getJSONObject("defaults");
        if (defaults != null) {
            defaults.forEach(target::set);
        }
        target.set("billstatus", "A");
        if (type.getProperty("createtime") != null) {
            target.set("createtime", new Date());
        }
        target.set("biztime", Values.toDate(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        return target;
    }

    private static void copy(DynamicObject from, DynamicObject to, EntityType toType) {
        for (DynamicProperty p : toType.getPropertyMap().values()) {
            if (!(p instanceof EntryProp) && !NOT_COPIED.contains(p.getName()) && from.getDynamicObjectType().getProperty(p.getName()) != null) {
                to.set(p.getName(), from.get(p.getName()));
            }
        }
    }

    /** "field", or "field - field" / "field + field". */
    private static Object evaluate(String expression, DynamicObject row) {
        String[] parts = expression.split("\\s*([-+])\\s*");
        if (parts.length == 1) {
            return row.get(expression.trim());
        }
        BigDecimal a = row.getBigDecimal(parts[0].trim());
        BigDecimal b = row.getBigDecimal(parts[1].trim());
        return expression.contains("-") ? a.subtract(b) : a.add(b);
    }
}
