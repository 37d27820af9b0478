/*
 * Tests one settlement configuration against one bill and, when asked to execute, sets each entry
 * row's "logisticsbill" flag. isLogistcsBill deserializes the configuration's filter, removes rows
 * on entry or bill-status fields, builds an expression, fills its context with the bill's header
 * values and evaluates it with the formula engine. execute resolves the balance-org and owner-org
 * paths into maps from row index to organization. A row is flagged true only when both
 * organizations are present and have different primary keys. Priority and row count are captured
 * when the object is built.
 */
package kd.scmc.mobim.business.helper.logisticsbill;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.formula.FormulaEngine;

public class LogisticsModelMatch {
	
	private  DynamicObject cfg;
	
	private  DynamicObject bill;
	
    /**
     * Row count at construction; used only as the initial capacity of the org maps.
     */
    private int entrySize = 0;
	
	private Integer priority;

	private LogisticsModelMatch(DynamicObject cfg, DynamicObject bill) {
		this.bill = bill;
		this.cfg = cfg;
		this.priority =(Integer) cfg.getInt("priority");
		DynamicObjectCollection collection = bill.getDynamicObjectCollection("billentry");
		if(collection!=null&&!collection.isEmpty())
			this.entrySize = collection.size();
	}
	
	public static LogisticsModelMatch getInstance(DynamicObject cfg, DynamicObject bill) {
		return new LogisticsModelMatch(cfg,bill);
	}
	
	/**
	 * An empty filter, or one left with no variables after entry and status rows are removed,
	 * accepts the bill.
	 */
	public boolean isLogistcsBill() {
		String filterstr = cfg.getString("billfilterstr_tag");
		if (StringUtils.isEmpty(filterstr)) {
			return true;
		}
		
		MainEntityType entityType = (MainEntityType) bill.getDynamicObjectType();
		FilterCondition condition = SerializationUtils.fromJsonString(filterstr,
				FilterCondition.class);
		// Must run before FilterBuilder so that the removed rows never reach the generated script.
		updateFilterCondition(condition);
		FilterBuilder fb = new FilterBuilder(entityType, condition);
		String[] script = fb.buildFilterScript();
		BOSExpression expr = new BOSExpression(script[0]);
		Map<String,Object> ctx  =new HashMap<String,Object>();
		Set<String> vars = expr.getVars();
		if (vars.isEmpty()) {
				return true;
		}
		for (String var : vars) {
			String[] sp = var.split("\\.");
			IDataEntityProperty property = entityType.findProperty(sp[0]);
			// Entry and bill-status variables get no context value, since only header data is
			// evaluated here.
			if (property != null && !(property instanceof EntryProp)&&!(property instanceof BillStatusProp)) {
				if(property instanceof MuliLangTextProp) {
					// A multilingual text field is passed as its text in the current locale, not
					// as the locale-value object.
					ctx.put(var, ((OrmLocaleValue)bill.get(var)).getLocaleValue());
					continue;
				}
				ctx.put(var, getProValue(var));
			}
		}
		return (Boolean)FormulaEngine.execExcelFormula(expr.getExpr(), ctx, null);
	}
	
	private void updateFilterCondition(FilterCondition condition) {
			List<SimpleFilterRow> filterRow = condition.getFilterRow();
			// drop entry and bill status rows; they are not evaluated against the header
			Iterator<SimpleFilterRow> it = filterRow.iterator();
			while(it.hasNext()) {
				SimpleFilterRow next = it.next();
				String fieldName = next.getFieldName();
				if(StringUtils.isBlank(fieldName)) {
					continue;
				}
				// This is a substring test, so any field name containing these words, such as
				// "billentry.material", is removed.
				if (fieldName.contains("billentry") || fieldName.contains("billstatus")) {
					it.remove();
				}
			}
	}
	
	/**
	 * Walks a dotted path from the bill. For example, "biztype.domain" reads bill.get("biztype")
	 * and then its "domain"; a null link part-way along returns null. A final locale value is
	 * reduced to its current-locale text.
	 */
	private Object getProValue(String var) {
		String[] sp = var.split("\\.");
		Object value = null;
		for (int i = 0; i < sp.length; i++) {
			if (i == 0) {
				value = bill.get(sp[i]);
				continue;
			}
			if (value == null) {
				return value;
			}
			value = ((DynamicObject) value).get(sp[i]);
		}
		if(value instanceof OrmLocaleValue) {
			value = ((OrmLocaleValue)value).getLocaleValue();
		}
		return value;
	}
	
	public void execute() {
		String balanceorg = cfg.getString("balanceorg");
		String ownerorg = cfg.getString("ownerorg");
		// Both org paths are required; if either is blank, the entry flags are left unchanged.
		if (StringUtils.isBlank(balanceorg) || StringUtils.isBlank(ownerorg)) {
			return;
		}
		MainEntityType entityType = (MainEntityType) bill.getDataEntityType();
		Map<Object, DynamicObject> balanceMap = getOrgValueMap(entityType, balanceorg);
		Map<Object, DynamicObject> ownerMap = getOrgValueMap(entityType, ownerorg);
		match(balanceMap, ownerMap);
	}
	
	private void match(Map<Object, DynamicObject> balanceMap, Map<Object, DynamicObject> ownerMap) {
		DynamicObjectCollection collection = bill.getDynamicObjectCollection("billentry");
		if (collection == null || collection.isEmpty())
			return;
		for(int i =0;i<collection.size();i++){
			// The maps are keyed by boxed Integer row index, so get(i) finds them. For example,
			// row 0 with balance org A and owner org B is set true; the same org on both sides, or
			// a missing one, gives false.
			DynamicObject balance = balanceMap.get(i);
			DynamicObject owner = ownerMap.get(i);
			DynamicObject entry = collection.get(i);
			entry.set("logisticsbill", balance != null && owner != null && !baseEquals(balance, owner));
		}
	}
	
	public Integer getPriority() {
		return priority;
	}
	/**
	 * Builds a map from row index to organization. An entry path such as "billentry.org" reads
	 * "org" from each row; a header path gives the same organization to every row. An unknown
	 * first segment, no rows, or a non-"bos_org" value leaves rows out of the map, so their flags
	 * become false.
	 */
	private Map<Object, DynamicObject> getOrgValueMap(MainEntityType entityType, String orgKey) {

		Map<Object, DynamicObject> orgMap = new HashMap<Object, DynamicObject>(entrySize);
		String[] sp = orgKey.split("\\.");
		IDataEntityProperty prop = entityType.findProperty(sp[0]);
		if (prop == null) {
			return orgMap;
		}
		DynamicObjectCollection collection = bill.getDynamicObjectCollection("billentry");
		if (collection == null || collection.isEmpty())
			return orgMap;
		if (prop instanceof EntryProp) {
			orgKey = orgKey.substring(sp[0].length() + 1, orgKey.length());
			for (int i = 0; i < collection.size(); i++) {
				DynamicObject entry = collection.get(i);
				DynamicObject org = entry.getDynamicObject(orgKey);
				if(isOrgType(org)) {
					orgMap.put(i, org);
				}
			}
		} else {
			DynamicObject org = bill.getDynamicObject(orgKey);
			if (isOrgType(org)) {
				for (int i = 0; i < collection.size(); i++) {
					orgMap.put(i, org);
				}
			}
		}
		return orgMap;
	}

	private boolean isOrgType(DynamicObject org) {
		return org !=null && "bos_org".equals(org.getDataEntityType().getName());
	}
	/**
	 * Organizations are compared by primary key, not by object identity.
	 */
	private boolean baseEquals(DynamicObject arg1, DynamicObject arg2) {
		return arg1.getPkValue().equals(arg2.getPkValue());
	}
	
}
