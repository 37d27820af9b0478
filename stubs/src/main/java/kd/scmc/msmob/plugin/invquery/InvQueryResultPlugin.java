// Stand-in for another module's page msmob_invqueryresult: the stock balance rows a bill's stock query selects, to tick and pick.
package kd.scmc.msmob.plugin.invquery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

/**
 * Lists in "entryentity" the "im_inv_realbalance" rows that the filter passed as "filterCondition" (a
 * serialized QFilter) selects, each with its balance's fields and id; the user ticks rows
 * ("selectedbox"). "btnok" gives the opener the ticked rows' ids as a JSON list and closes.
 */
public class InvQueryResultPlugin extends AbstractMobFormPlugin {

    static final String BALANCE = "im_inv_realbalance";

    @Override
    public void initialize() {
        EntityType rows = Store.entry((EntityType) getModel().getDataEntityType(), "entryentity");
        for (DynamicProperty p : Store.get().type(BALANCE).getPropertyMap().values()) {
            Store.declare(rows, p.getName(), Store.kindOf(p));
        }
        Store.declare(rows, "selectedbox", "boolean");
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        QFilter filter = parse(getView().getFormShowParameter().getCustomParam("filterCondition"));
        for (DynamicObject balance : Query.heads(BALANCE, new QFilter[] {filter}, "id")) {
            DynamicObject row = getModel().getEntryEntity("entryentity").addNew();
            for (DynamicProperty p : Store.get().type(BALANCE).getPropertyMap().values()) {
                row.set(p.getName(), balance.get(p.getName()));
            }
            row.set("selectedbox", Boolean.FALSE);
        }
    }

    @Override
    public void click(EventObject e) {
        if ("btnok".equals(((Control) e.getSource()).getKey())) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject row : getModel().getEntryEntity("entryentity")) {
                if (row.getBoolean("selectedbox")) {
                    ids.add(row.getPkValue());
                }
            }
            getView().returnDataToParent(JSON.toJSONString(ids));
            getView().close();
        }
    }

    /** A filter as QFilter.toSerializedString writes it ("p cp value and (...) or (...)"); none selects every row. */
    static QFilter parse(String text) {
        return text == null || text.trim().isEmpty() ? new QFilter("1", "=", 1L) : new Reader(text.trim()).filter();
    }

    private static final class Reader {

        private static final String[] OPS = {"is not null", "is null", "not in", "not like", "ftlike", ">=", "<=", "!=", "<>", "=", ">", "<",
            "in", "like"};

        private final String s;

        private int pos;

        Reader(String s) {
            this.s = s;
        }

        QFilter filter() {
            String property = s.substring(pos, s.indexOf(' ', pos));
            pos += property.length() + 1;
            String cp = null;
            for (String op : OPS) {
                if (s.startsWith(op, pos) && cp == null) {
                    cp = op;
                }
            }
            pos += cp.length();
            Object value = null;
            if ("in".equals(cp) || "not in".equals(cp)) {
                List<Object> items = new ArrayList<>();
                pos += 2;
                while (s.charAt(pos - 1) != ')') {
                    items.add(value());
                    pos++;
                }
                value = items;
            } else if (!cp.startsWith("is")) {
                pos++;
                value = value();
            }
            QFilter f = new QFilter(property, cp, value);
            while (s.startsWith(" and (", pos) || s.startsWith(" or (", pos)) {
                boolean and = s.startsWith(" and (", pos);
                pos += and ? 6 : 5;
                QFilter nest = filter();
                pos++;
                if (and) {
                    f.and(nest);
                } else {
                    f.or(nest);
                }
            }
            return f;
        }

        /** A quoted text, a number or null, up to the next space, comma or closing parenthesis. */
        private Object value() {
            while (s.charAt(pos) == ' ') {
                pos++;
            }
            if (s.charAt(pos) == '\'') {
                StringBuilder text = new StringBuilder();
                for (pos++; !(s.charAt(pos) == '\'' && !s.startsWith("''", pos)); pos++) {
                    text.append(s.charAt(pos));
                    pos += s.startsWith("''", pos) ? 1 : 0;
                }
                pos++;
                return text.toString();
            }
            int end = pos;
            while (end < s.length() && " ,)".indexOf(s.charAt(end)) < 0) {
                end++;
            }
            String word = s.substring(pos, end);
            pos = end;
            if ("null".equals(word)) {
                return null;
            }
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : word.matches("-?\\d+\\.\\d+") ? new BigDecimal(word) : word;
        }
    }
}
