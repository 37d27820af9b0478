/*
 * Decides for each bill which enabled inter-org settlement configuration applies, and lets the
 * chosen one set the "logisticsbill" flag on the bill's entry rows; when no configuration accepts
 * a bill, every row's flag is set to false. Configurations come from "ism_interorgsettlecfg",
 * filtered by form id and "enable", and are cached per form id inside the instance, so several
 * calls on one instance share one load. Among accepting configurations the lowest priority number
 * wins. Virtual bills are skipped unless their business type's domain is "6". getKeySet reports
 * which bill fields the configurations reference.
 */
package kd.scmc.mobim.business.helper.logisticsbill;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.im.business.helper.logisticsbill.LogisticsBillMatch;

public class LogisticsBillModel {
	
	/**
	 * Form id to loaded configurations; only non-empty results are stored, so a form with no
	 * configuration is queried again on every call.
	 */
	private Map<String, Collection<DynamicObject >> settleCfgMap = new HashMap<String, Collection<DynamicObject>>(16);
	
	private LogisticsBillModel() {
		
	}
	
	/**
	 * Each call returns a new instance with an empty cache, so the cache lasts only as long as the
	 * caller keeps that instance.
	 */
	public static LogisticsBillModel getInstance() {
		return new LogisticsBillModel();
	}
	
	public void matchLogisticsBill (String formId, Collection<DynamicObject> bills) {
		Collection<DynamicObject> cfgs = getSettleCfgs(formId);
		match(cfgs,bills, formId);
	}
	
	/**
	 * Single-bill path: the form id comes from the bill's entity name, and the ischargeoff check
	 * of the batch path is not made here.
	 */
	public void matchLogisticsBill(DynamicObject bill) {
		MainEntityType dataEntityType = (MainEntityType)bill.getDataEntityType();
		String formId = dataEntityType.getName();
		Collection<DynamicObject> cfgs = getSettleCfgs(formId);
		match(cfgs, bill);
	}
	 
	private void match(Collection<DynamicObject> cfgs, DynamicObject bill) {
		MainEntityType dataEntityType = (MainEntityType)bill.getDataEntityType();
		// The virtual-bill check runs only when the entity has an "isvirtualbill" property. For
		// example, a virtual bill whose biztype domain is "6" goes on to matching, while one with
		// any other domain returns with its entries untouched.
		if(dataEntityType.findProperty("isvirtualbill")!=null){
			Boolean isvirtualbill = (Boolean) bill.getBoolean("isvirtualbill");
			DynamicObject bizType = bill.getDynamicObject("biztype");
			boolean VMIBizType = false;
			if(null!=bizType) {
				Object domain = bizType.get("domain");
				VMIBizType = "6".equals(domain);
			}
			if(isvirtualbill && !VMIBizType)
				return;
		}
		LogisticsModelMatch match = getLogisticsCfg(cfgs, bill);
		if (match == null) {
			// No configuration accepted the bill; a null or empty entry collection leaves nothing
			// to reset.
			DynamicObjectCollection collection = bill.getDynamicObjectCollection("billentry");
			if (collection == null || collection.isEmpty()) {
				return;
			}
			for (int i = 0; i < collection.size(); i++) {
				DynamicObject entry = collection.get(i);
				entry.set("logisticsbill", false);
			}
		} else {
			match.execute();
		}
	}
	 
	/**
	 * Batch path: metadata is looked up once for formId, so every bill passed in must be of that
	 * form. Charge-off bills and non-VMI virtual bills are skipped and keep their current flags.
	 */
	private void match(Collection<DynamicObject> cfgs, Collection<DynamicObject> bills, String formId) {	
		Map<Object, LogisticsBillMatch> logisticsMap = new HashMap<Object, LogisticsBillMatch>(bills.size());
		MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(formId);
		IDataEntityProperty findIsVirtualBill = dataEntityType.findProperty("isvirtualbill");
		IDataEntityProperty findIsChargeOff = dataEntityType.findProperty("ischargeoff");
		for(DynamicObject bill:bills) {
			boolean isCharge  = (findIsChargeOff!=null)&& bill.getBoolean("ischargeoff");
			boolean isVirt =  (findIsVirtualBill!=null)&&bill.getBoolean("isvirtualbill");
			DynamicObject bizType = bill.getDynamicObject("biztype");
			boolean VMIBizType = false;
			if(null!=bizType) {
				Object domain = bizType.get("domain");
				VMIBizType = "6".equals(domain);
			}
			if(isCharge)
				continue;
			if(isVirt&&!VMIBizType)
				continue;
			// The best match for this bill is stored under its primary key and read straight back.
			updateLogisticsMap(cfgs, logisticsMap, bill);
			LogisticsBillMatch match = logisticsMap.get(bill.getPkValue());
			if (match != null) {
				match.execute();
			} else {
				DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
				for (DynamicObject entry : entrys) {
					entry.set("logisticsbill", false);
				}
			}
		}	
	}
	
	/**
	 * Keeps the accepting configuration with the smallest priority; on a tie the first one seen
	 * stays. With priorities 3 then 1, the second replaces the first; with 2 then 2, the first is
	 * kept.
	 */
	private void updateLogisticsMap(Collection<DynamicObject> cfgs, Map<Object, LogisticsBillMatch> logisticsMap,
			DynamicObject bill) {

		for (DynamicObject cfg : cfgs) {
			LogisticsBillMatch match = LogisticsBillMatch.getInstance(cfg, bill);
			if (!match.isLogistcsBill()) {
				continue;
			}
			Object pkValue = bill.getPkValue();
			LogisticsBillMatch oldMatch = logisticsMap.get(pkValue);
			if (oldMatch == null) {
				logisticsMap.put(pkValue, match);
				continue;
			}
			if (match.getPriority().intValue() < oldMatch.getPriority().intValue()) {
				logisticsMap.put(pkValue, match);
			}
		}

	}
	
	private Collection<DynamicObject> getSettleCfgs(String formId) {
		Collection<DynamicObject> cfgs = settleCfgMap.get(formId);
		if (cfgs != null) {
			return cfgs;
		}

		// Only the filter, priority and the two org paths are selected, which are the fields the
		// match classes read.
		QFilter billf = new QFilter("bill", "=", formId);
		QFilter enablef = new QFilter("enable", "=", true);
		Map<Object, DynamicObject> cfgMap = BusinessDataServiceHelper.loadFromCache("ism_interorgsettlecfg",
				"billfilterstr_tag,priority,balanceorg,ownerorg", billf.and(enablef).toArray());
		cfgs = cfgMap.values();
		if (!cfgMap.isEmpty()) {
			settleCfgMap.put(formId, cfgs);
		}
		return cfgs;
	}
	
	private LogisticsModelMatch getLogisticsCfg(Collection<DynamicObject> cfgs, DynamicObject bill) {
		LogisticsModelMatch match = null;
		for (DynamicObject cfg : cfgs) {
			LogisticsModelMatch modelMatch = LogisticsModelMatch.getInstance(cfg, bill);
			if (!modelMatch.isLogistcsBill()) {
				continue;
			}
			if (match == null || modelMatch.getPriority().intValue() < match.getPriority().intValue()) {
				match = modelMatch;
			}
		}
		return match;
	}
	
	/**
	 * Gathers the field keys that the configurations refer to: the resolved balance and owner org
	 * fields, plus the first segment of each filter variable that names a header (non-entry)
	 * property. For example, a filter on "biztype.domain" adds "biztype".
	 */
	public Set<Object> getKeySet(String formId) {
		Collection<DynamicObject> cfgs = getSettleCfgs(formId);
		MainEntityType entityType = MetadataServiceHelper.getDataEntityType(formId);
		Set<Object> keySet = new HashSet<Object>(16);
		for (DynamicObject cfg : cfgs) {
			String balanceorg = cfg.getString("balanceorg");
			String ownerorg = cfg.getString("ownerorg");

			balanceorg = getOrgKey(balanceorg, entityType);
			ownerorg = getOrgKey(ownerorg, entityType);

			if (StringUtils.isNotBlank(balanceorg)) {
				keySet.add(balanceorg);
			}
			if (StringUtils.isNotBlank(ownerorg)) {
				keySet.add(ownerorg);
			}

			String filterstr = cfg.getString("billfilterstr_tag");
			if (StringUtils.isEmpty(filterstr)) {
				continue;
			}

			FilterCondition condition = SerializationUtils.fromJsonString(filterstr,
					FilterCondition.class);
			FilterBuilder fb = new FilterBuilder(entityType, condition);
			String[] script = fb.buildFilterScript();
			// script[0] holds the expression text; its variables are the dotted field paths the
			// filter uses.
			BOSExpression expr = new BOSExpression(script[0]);
			Set<String> vars = expr.getVars();
			if (vars.isEmpty()) {
				continue;
			}
			for (String var : vars) {
				String[] sp = var.split("\\.");
				IDataEntityProperty property = entityType.findProperty(sp[0]);
				if (property != null && !(property instanceof EntryProp)) {
					keySet.add(sp[0]);
				}
			}

		}
		return keySet;
	}
	
	/**
	 * Turns a configured org path into a field key. A blank path is returned as it is, and an
	 * unknown first segment gives null, which the caller drops. An entry path such as
	 * "billentry.org" gives "org", and a header path gives its first segment.
	 */
	private String getOrgKey(String orgKey, MainEntityType entityType) {
		if (StringUtils.isBlank(orgKey)) {
			return orgKey;
		}
		String[] sp  = orgKey.split("\\.");
		IDataEntityProperty prop = entityType.findProperty(sp[0]);
		if(prop == null) {
			return null;
		}
		if(prop instanceof  EntryProp) {
			return sp[1];
		}
		return sp[0];
	}
}
