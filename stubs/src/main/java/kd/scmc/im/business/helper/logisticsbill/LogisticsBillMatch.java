// Stand-in for another module's class kd.scmc.im.business.helper.logisticsbill.LogisticsBillMatch: whether a bill's rows cross orgs under a settle config.
package kd.scmc.im.business.helper.logisticsbill;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.property.EntryProp;
import kd.bos.formula.FormulaEngine;

/**
 * A config is an "ism_interorgsettlecfg" row: "billfilterstr_tag" (a FilterCondition as JSON; its
 * head conditions pick the bills), "priority" (the lower first), "balanceorg" and "ownerorg" (field
 * paths of the bill, "billentry.x" for a row field). A row is a logistics row when both orgs are
 * orgs and differ.
 */
public class LogisticsBillMatch {

    private final DynamicObject cfg;

    private final DynamicObject bill;

    private LogisticsBillMatch(DynamicObject cfg, DynamicObject bill) {
        this.cfg = cfg;
        this.bill = bill;
    }

    public static LogisticsBillMatch getInstance(DynamicObject cfg, DynamicObject bill) {
        return new LogisticsBillMatch(cfg, bill);
    }

    public Integer getPriority() {
        return cfg.getInt("priority");
    }

    /** Whether the bill's head passes the config's filter (no filter, or one on rows only, passes all). */
    public boolean isLogistcsBill() {
        String filter = cfg.getString("billfilterstr_tag");
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        FilterCondition condition = (FilterCondition) SerializationUtils.fromJsonString(filter, FilterCondition.class);
        Iterator<SimpleFilterRow> rows = condition.getFilterRow().iterator();
        while (rows.hasNext()) {
            String field = rows.next().getFieldName();
            if (field != null && (field.contains("billentry") || field.contains("billstatus"))) {
                rows.remove();
            }
        }
        MainEntityType type = (MainEntityType) bill.getDynamicObjectType();
        BOSExpression expr = new BOSExpression(new FilterBuilder(type, condition).buildFilterScript()[0]);
        if (expr.getVars().isEmpty()) {
            return true;
        }
        Map<String, Object> ctx = new HashMap<>();
        for (String var : expr.getVars()) {
            ctx.put(var, bill.get(var));
        }
        return Boolean.TRUE.equals(FormulaEngine.execExcelFormula(expr.getExpr(), ctx, null));
    }

    /** Marks each row ("logisticsbill") whose balance org and owner org are two different orgs. */
    public void execute() {
        String balanceOrg = cfg.getString("balanceorg");
        String ownerOrg = cfg.getString("ownerorg");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("billentry");
        if (balanceOrg == null || balanceOrg.trim().isEmpty() || ownerOrg == null || ownerOrg.trim().isEmpty()) {
            return;
        }
        for (DynamicObject row : rows) {
            DynamicObject balance = org(balanceOrg, row);
            DynamicObject owner = org(ownerOrg, row);
            row.set("logisticsbill", balance != null && owner != null && !balance.getPkValue().equals(owner.getPkValue()));
        }
    }

    private DynamicObject org(String path, DynamicObject row) {
        String head = path.split("\\.")[0];
        Object v = bill.getDynamicObjectType().getProperty(head) instanceof EntryProp
                ? row.get(path.substring(head.length() + 1)) : bill.get(path);
        return v instanceof DynamicObject && "bos_org".equals(((DynamicObject) v).getDataEntityType().getName()) ? (DynamicObject) v : null;
    }
}
