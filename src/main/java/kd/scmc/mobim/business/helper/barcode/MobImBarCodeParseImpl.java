/*
 * Narrows the material inventory-info records a scanned code may select on a mobile inventory
 * bill, and writes the matching record id into the F7 result map. The QR-code f7Filter matches by
 * the code's number. The older Property-based f7Filter goes through f7Material and matches by the
 * first parsed property's id. Both build a filter with a shared builder (getCommonFilter or
 * getCommonQFilter), add the farm-product condition in setFilterByFormId, then query
 * bd_materialinventoryinfo. The builders read the bill's org, billtype and biztype, throw
 * KDBizException when a required one is missing, and add line-type and material-type conditions.
 */
package kd.scmc.mobim.business.helper.barcode;

import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.BizCategoryEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.im.business.helper.BizTypeHelper;
import kd.scmc.im.business.helper.LineTypeHelper;
import kd.scmc.im.business.helper.linetype.BillTypeMaterialHelper;
import kd.scmc.mobim.business.helper.FarmProductsHelper;
import kd.scmc.msmob.business.helper.scan.IScanBusiness;
import kd.scmc.msmob.pojo.BarcodeParseResult;
import kd.scmc.msmob.pojo.Property;
import kd.scmc.msmob.pojo.PropertyValue;
import kd.scmc.msmob.pojo.QrCodeResult;

import org.apache.commons.lang3.StringUtils;

public class MobImBarCodeParseImpl implements IScanBusiness {

	private static final String MASTERID_ENABLEVMI = "masterid.enablevmi";

	@Deprecated
	public void f7Filter(DynamicObject bill, String formId, BarcodeParseResult parseResult, Map<String, Long> f7Map) {
		// Only the first parsed property is used; an empty result or a blank property type leaves
		// f7Map unchanged, and any type other than material is ignored.
		List<Property> data = parseResult.getData();
		// 不識別則不處理
		if (data == null || data.isEmpty()) {
			return;
		}
		// 条码解析如果一个码，完成F7选择，多个进结果页
		Property property = data.get(0);
		String propertyType = property.getPropertyType();
		if (StringUtils.isEmpty(propertyType)) {
			return;
		}
		switch (propertyType) {
		case "material":
			// 判断存在该物料
			this.f7Material(bill, formId, property, f7Map);
			break;
		default:
			break;
		}
	}

	@Override
	public void f7Filter(DynamicObject bill, String formId, QrCodeResult qrCodeResult, Map<String, Long> f7Map) {
		// Nothing is written to f7Map when parsing failed or the code carries no number, so the
		// caller then sees no selection for this scan.
		if (!qrCodeResult.isSuccess()) {
			return;
		}
		// 条码解析如果一个码，完成F7选择，多个进结果页
		String number = (String) qrCodeResult.getAttribute("number");
		if (StringUtils.isEmpty(number)) {
			return;
		}
		// getCommonFilter throws KDBizException when the bill lacks an org, a bill type, a
		// business type (except on im_initbill) or a default line type, so the scan fails before
		// any query runs.
		QFilter qFilter = getCommonFilter(bill, formId, number);
		setFilterByFormId(bill, formId, qFilter);
		// At most one primary key is fetched; if several records match, the first one returned is
		// used, and its id is stored under the key given by getCodeType().
		List<Object> collection = QueryServiceHelper.queryPrimaryKeys("bd_materialinventoryinfo", qFilter.toArray(),
				null,
				1);
		if (!collection.isEmpty()) {
			Long id = (Long) collection.get(0);
			String propertyType = qrCodeResult.getCodeType();
			f7Map.put(propertyType, id);
		}
	}

	/**
	 * 默认单据类型还有组织判断
	 * 
	 * @param bill
	 * @param formId
	 * @param property
	 * @param filterMap
	 */
	private void f7Material(DynamicObject bill, String formId, Property property, Map<String, Long> filterMap) {
		QFilter qFilter = getCommonQFilter(bill, formId, property);
		// 指定单据类型的过滤处理
		setFilterByFormId(bill, formId, qFilter);
		// Only the id column is read; when nothing matches, the map is left untouched.
		DynamicObject material = QueryServiceHelper.queryOne("bd_materialinventoryinfo", "id", qFilter.toArray());
		if (material != null) {
			long id = material.getLong("id");
			String propertyType = property.getPropertyType();
			// 数据是基础资料类型数据id，下游校验基础资料正确性
			filterMap.put(propertyType, id);
		}
	}

	/**
	 * Adds a condition only for im_purreceivebill and im_purinbill on a farm bill type; every
	 * other form id leaves the filter as it was. The result of and() is not reassigned, so the
	 * condition reaches the caller only through the passed QFilter object.
	 */
	private void setFilterByFormId(DynamicObject bill, String formId, QFilter qFilter) {
		switch (formId) {
		case "im_purreceivebill":
		case "im_purinbill": {
			// 收料通知单、采购入库单特殊处理农特产品
			boolean isFarmBillType = FarmProductsHelper.isFarmBillType(bill);
			if (isFarmBillType) {
				// 农产品采购类业务，过滤农特产品
				QFilter filter = new QFilter("masterid.farmproducts", "=", true);
				qFilter.and(filter);
			}
			break;
		}
		}
	}

	/**
	 * 默认单据类型还有组织判断
	 * 
	 * @param bill
	 * @param formId
	 * @param number
	 */
	private QFilter getCommonFilter(DynamicObject bill, String formId, String number) {
		// Org and bill type are checked first because the org id seeds the base-data filter and
		// the bill type id feeds the line-type lookup below.
		DynamicObject org = bill.getDynamicObject("org");
		if (org == null) {
			throw new KDBizException(
					ResManager.loadKDString("请先录入库存组织", "MobImBarCodeParseImpl_1", "scmc-mobim-form"));
		}
		DynamicObject billType = bill.getDynamicObject("billtype");
		if (billType == null) {
			throw new KDBizException(
					ResManager.loadKDString("请先录入单据类型", "MobImBillBeforeF7Select_1", "scmc-mobim-form"));
		}
		DynamicObject bizType = (DynamicObject) bill.get("biztype");

		// Starts from the platform's base-data filter of bd_materialinventoryinfo for the bill's
		// org id; every later condition is added to it with and().
		QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("bd_materialinventoryinfo", (Long) org.getPkValue());
		// 根据物料编码
		qFilter.and("masterid.number", "=", number);
		// 物料主数据为已审核状态
		qFilter.and("masterid.status", "=", "C");
		// 主数据物料，物料未禁用。
		qFilter.and("masterid.enable", "=", "1");
		// im_initbill skips the business-type and line-type checks, so its bizType may be null,
		// and the biztype-dependent block further down is then skipped too.
		if (!formId.equals("im_initbill")) {
			if (bizType == null) {
				throw new KDBizException(ResManager.loadKDString("请先录入业务类型", "MobImBillBeforeF7Select_2", "scmc-mobim-form"));
			}
			DynamicObject lineType = getDefaultLineType(bill);
			if (lineType == null) {
				throw new KDBizException(
						ResManager.loadKDString("获取默认行类型类型为空", "MobImBarCodeParseImpl_2", "scmc-mobim-form"));
			}
			// Only the value of the first returned filter is used, as a service-attribute id. A
			// null array, a null value or a value equal to Integer 1 adds nothing. Otherwise
			// masterid.id must be among the t_bd_mtsserviceattribute rows whose fbasedataid is
			// that value.
			QFilter[] qFilterByLineType = BillTypeMaterialHelper.getQFilterByLineType((Long) billType.getPkValue(),
					(Long) bizType.getPkValue(), (Long) lineType.getPkValue(), true);
			if (qFilterByLineType != null) {
				Object value = qFilterByLineType[0].getValue();
				if (value != null && !value.equals(1)) {
					QFilter serviceAttrFilter = QFilter.sqlExpress(
							"masterid.id", "in",
							" ( select fid from t_bd_mtsserviceattribute where fbasedataid = " + value + " ) ");
					qFilter.and(serviceAttrFilter);
				}
			}
		}
		// 物料状态
		qFilter.and("status", "=", "C");
		// 物料禁用状态为启用
		qFilter.and("enable", "=", "1");
		if (bizType != null) {
			String bizCategory = BizCategoryEnum.BZ.getValue();
			String bizNum = bizType.getString("number");
			// 移库单，红冲入库单，组装拆卸单支持半制品
			if (!"111".equals(bizNum) && !"1111".equals(bizNum) && !"322".equals(bizNum)) {
				this.getMaterialFilterByMaterialType(qFilter, bizCategory);
			}
			// When the business type's domain is 6, the five listed forms also require a
			// VMI-enabled material master; other forms get no such condition.
			if ("6".equals(bizType.get("domain"))) {
				switch (formId) {
				case "im_purreceivebill":
				case "im_purinbill":
				case "im_materialreqoutbill":
				case "im_otheroutbill":
				case "im_saloutbill": {
					qFilter.and("masterid.enablevmi", "=", true);
					break;
				}
				}
			}
		}
		return qFilter;
	}

	// 物料使用明细信息
	@Deprecated
	private QFilter getCommonQFilter(DynamicObject bill, String formId, Property property) {
		// Mirrors getCommonFilter step for step, except that the record is matched by the
		// inventory-info id from the parsed property value rather than by master number.
		DynamicObject org = bill.getDynamicObject("org");
		if (org == null) {
			throw new KDBizException(
					ResManager.loadKDString("请先录入库存组织", "MobImBarCodeParseImpl_1", "scmc-mobim-form"));
		}
		DynamicObject billType = bill.getDynamicObject("billtype");
		if (billType == null) {
			throw new KDBizException(
					ResManager.loadKDString("请先录入单据类型", "MobImBillBeforeF7Select_1", "scmc-mobim-form"));
		}
		DynamicObject bizType = (DynamicObject) bill.get("biztype");

		QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("bd_materialinventoryinfo", (Long) org.getPkValue());
		PropertyValue propertyValue = property.getPropertyValue();
		Long materialId = propertyValue.getId();
		// 根据物料条码解析显示的id过滤
		qFilter.and("id", "=", materialId);
		// 物料主数据为已审核状态
		qFilter.and("masterid.status", "=", "C");
		// 主数据物料，物料未禁用。
		qFilter.and("masterid.enable", "=", "1");
		if (!formId.equals("im_initbill")) {
			if (bizType == null) {
				throw new KDBizException(ResManager.loadKDString("请先录入业务类型", "MobImBillBeforeF7Select_2", "scmc-mobim-form"));
			}
			DynamicObject lineType = getDefaultLineType(bill);
			if (lineType == null) {
				throw new KDBizException(
						ResManager.loadKDString("获取默认行类型类型为空", "MobImBarCodeParseImpl_2", "scmc-mobim-form"));
			}
			QFilter[] qFilterByLineType = BillTypeMaterialHelper.getQFilterByLineType((Long) billType.getPkValue(),
					(Long) bizType.getPkValue(), (Long) lineType.getPkValue(), true);
			if (qFilterByLineType != null) {
				Object value = qFilterByLineType[0].getValue();
				if (value != null && !value.equals(1)) {
					QFilter serviceAttrFilter = QFilter.sqlExpress(
							"masterid.id", "in",
							" ( select fid from t_bd_mtsserviceattribute where fbasedataid = " + value + " ) ");
					qFilter.and(serviceAttrFilter);
				}
			}
		}
		// 物料状态
		qFilter.and("status", "=", "C");
		// 物料禁用状态为启用
		qFilter.and("enable", "=", "1");
		if (bizType != null) {
			String bizCategory = BizCategoryEnum.BZ.getValue();
			String bizNum = bizType.getString("number");
			// 移库单，红冲入库单，组装拆卸单支持半制品
			if (!"111".equals(bizNum) && !"1111".equals(bizNum) && !"322".equals(bizNum)) {
				this.getMaterialFilterByMaterialType(qFilter, bizCategory);
			}
			if ("6".equals(bizType.get("domain"))) {
				switch (formId) {
				case "im_purreceivebill":
				case "im_purinbill":
				case "im_materialreqoutbill":
				case "im_otheroutbill":
				case "im_saloutbill": {
					qFilter.and(MASTERID_ENABLEVMI, "=", true);
					break;
				}
				}
			}
		}
		return qFilter;

	}

	private void getMaterialFilterByMaterialType(QFilter qFilter, String bizCategory) {
		// An empty list adds no condition, leaving every material type allowed; otherwise
		// masterid.materialtype must be in the list.
		List<String> materialTypes = BizTypeHelper.getMaterialQFilterByBizCategory(bizCategory);
		if (!materialTypes.isEmpty()) {
			qFilter.and("masterid.materialtype", "in", materialTypes);
		}
	}

	/**
	 * Returns null when the bill has no business type or no line type is found. The line type is
	 * loaded through the bill's own linetype property type, so the returned object has the entry
	 * field's type.
	 */
	private DynamicObject getDefaultLineType(DynamicObject bill) {
		DynamicObject bizType = (DynamicObject) bill.get("biztype");
		if (bizType == null) {
			return null;
		}
		Long bizTypeId = bizType.getLong("id");
		// The business type's default line type id is the only condition of the cache lookup
		// below.
		Long lineTypeId = LineTypeHelper.getDefaultLineType(bizTypeId);
		QFilter filter = new QFilter("id", "=", lineTypeId);
		MainEntityType pcMainEntityType = (MainEntityType) bill.getDynamicObjectType();
		BasedataProp basedataProp = (BasedataProp) pcMainEntityType.findProperty("linetype");
		Map<Object, DynamicObject> lineTypeMap = BusinessDataServiceHelper
				.loadFromCache((DynamicObjectType) basedataProp.getComplexType(bill), filter.toArray());

		// The first map value is returned; an empty map gives null, which both filter builders
		// report as a KDBizException.
		return lineTypeMap.isEmpty() ? null : lineTypeMap.values().iterator().next();
	}
}
