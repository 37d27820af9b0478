/*
 * Extends the filter used by inventory queries launched from bills of the im app. It adds material
 * conditions from the bill's business type, the selected entry row's line type, the form and the
 * bill type number. getExpandFilter reads the current condition from filterMap under the key
 * filter, chains extra conditions through andQFilter and writes the result back under the same
 * key. The two field hooks leave the group-by maps unchanged.
 */
package kd.scmc.mobim.business.helper.invquery;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.sdk.scmc.mobim.extpoint.IInvQueryExpand;

/**
 * 
 * 库存查询业务对象增强默认实现
 *
 */
public class DefaultInvQueryExpand implements IInvQueryExpand {

	// 分销线业务类型
	private static final String BIZTYPE_DOMAIN_VMI = "6";
	// 启用状态
	private static final String ENABLE_STATUS = "1";

	private static final String IM_PURINBILL_FARM = "im_PurInBill_FARM_BT_S";
	private static final String IM_PURRECBILL_FARM = "im_PurRecBill_FARM_BT_S";
	// 委外采购入库单
	private static final String IM_OSPURINBILL = "im_ospurinbill_BT_S";

	@Override
	public void getExpandFilter(DynamicObject bill, String entrykey, int row, String operatekey,
			Map<String, QFilter> filterMap) {
		MainEntityType billtype = (MainEntityType) bill.getDataEntityType();
		String billtypeName = billtype.getName();
		String appid = billtype.getAppId();
		DynamicObject entry = null;
		// A negative row means no entry row is chosen, so the line-type condition below is
		// skipped.
		if (row > -1) {
			entry = bill.getDynamicObjectCollection(entrykey).get(row);
		}
		QFilter filter = filterMap.get("filter");
		// Bills from other apps get the incoming filter written back unchanged.
		if ("im".equals(appid)) {
			// 1.业务类型为分销线时，带出VMI的物料
			Map<String, IDataEntityProperty> allFields = billtype.getAllFields();
			if (allFields.containsKey("biztype")) {
				DynamicObject biztype = (DynamicObject) bill.get("biztype");
				if (biztype != null) {
					String domain = biztype.getString("domain");
					if (BIZTYPE_DOMAIN_VMI.equals(domain)) {
						filter = this.andQFilter(filter, "material.enablevmi", "=", true);
					}
				}
			}

			// Fields are looked up on the entity named by entrykey; the line-type condition
			// restricts material.serviceattribute to the primary key of the line type's service
			// attribute.
			Map<String, IDataEntityProperty> allEntryFields = ((EntityType) billtype.getAllEntities().get(entrykey))
					.getFields();
			// 2.物料分录有选择行类型时，根据物料的行类型中的服务属性进行过滤
			if (allEntryFields.containsKey("linetype") && entry != null) {
				DynamicObject linetype = (DynamicObject) entry.get("linetype");
				if (linetype != null) {
					Object serviceattributePK = linetype.getDynamicObject("serviceattribute").getPkValue();
					filter = this.andQFilter(filter, "material.serviceattribute.fbasedataid_id", "in",
							serviceattributePK);
				}
			}
			if ("im_locationtransfer".equals(billtypeName)) {
				// Location transfer bills only match inventory whose location is non-zero.
				filter = this.andQFilter(filter, "location", "!=", 0);
			}
			// 3.农产品采购入库单，收料通知单，委外采购入库单
			if (allFields.containsKey("billtype")) {
				DynamicObject billType = (DynamicObject) bill.get("billtype");
				// A missing bill type gives an empty number, which matches none of the constants
				// below.
				String billTypeNum = null == billType ? billTypeNum = "" : billType.getString("number");

				if (IM_PURRECBILL_FARM.equals(billTypeNum) || IM_PURINBILL_FARM.equals(billTypeNum)) {
					// 农产品采购物流，过滤农特标识
					filter = this.andQFilter(filter, "material.farmproducts", "=", "1");
				}
				if (IM_OSPURINBILL.equals(billTypeNum)) {
					filter = this.andQFilter(filter, "material.enableoutsource", "=", "1");
				}
			}
		}
		filterMap.put("filter", filter);
	}

	@Override
	public void getExpandListFields(Map<String, String> groupByFields) {
	}

	@Override
	public void getExpandHeadFields(Map<String, String> groupByFields) {
	}

	protected final QFilter andQFilter(QFilter filter, String property, String cp, Object value) {
		// A null incoming filter starts a new condition; otherwise the condition is added to the
		// existing filter, and that filter is returned.
		if (filter != null) {
			return filter.and(property, cp, value);
		}
		return new QFilter(property, cp, value);
	}
}
