/*
 * Reacts to mobile edits of inventory bills by updating the calculated PC-side entity held in the
 * context. A header biztime change is checked against the org's allowed early and late day window
 * and then copied into bookdate, which is moved past the inventory close date when needed. An
 * entry material change wipes the row's material-dependent fields and, for a non-empty material,
 * refills the master material, the units and, for version-managed materials, the material version.
 * Unit and version objects are loaded through the cache using the bill's own field types.
 */
package kd.scmc.mobim.plugin.form.handler;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.scmc.chargeagainst.util.DateUtils;
import kd.bos.ext.scmc.chargeagainst.util.SystemCallParamHelper;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scmc.im.business.helper.AppParameterHelper;
import kd.scmc.im.business.helper.CloseDateHelper;
import kd.scmc.im.business.helper.MetaDataHelper;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.im.helper.DaysCalcHelper;
import kd.scmc.im.utils.CommonUtils;
import kd.scmc.im.utils.IMStringUtils;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

/**
 * @Description 移动库存单据字段改变处理类
 **/
public class ImBillChangedHandler implements IPropertyChangedHandler {
	/**
	 清空字段（物料、单位、数量、批号等相关字段）
	 */
	private static String[] clearFields = {"materialmasterid","auxpty","producedate","expirydate","unit","qty",
			"baseunit","baseqty","unit2nd","qtyunit2nd", "lotnumber", "lot", "serialnumber","mversion", "configuredcode",};

	@Override
	public void onPropertyChanged(PropertyChangedContext context) {
		// Header and entry edits take separate paths; the row lookup below only works for entry
		// edits, so header edits must return first.
		if(context.isMain()){
			changeBillHead(context);
			return;
		}
		String mobileFieldName = context.getMobileFieldName();
		Object newValue = context.getNewValue();
		int rowIndex = context.getRowIndex();
		String pcEntityName = context.getPcEntityName();
		//目标实体
		DynamicObject calculatedResult = context.getCalculatedResult();
		//分录单据行
		DynamicObject entryData = context.getCalculatedResult().getDynamicObjectCollection(context.getPcEntryName()).get(rowIndex);

		// Dispatch uses the mobile field name, not the PC field name; every field other than
		// material is left as already computed.
		switch (mobileFieldName){
		case "material":
			changeMaterial(pcEntityName,entryData,(DynamicObject)newValue,calculatedResult);
			break;
		default:
			break;
		}
	}

	/**
	 * 表头字段变化
	 * @param context
	 */
	public void changeBillHead(PropertyChangedContext context){
		String mobileFieldName = context.getMobileFieldName();
		Object newValue = context.getNewValue();
		DynamicObject pcEntity = context.getCalculatedResult();
		switch (mobileFieldName) {
			case "biztime":
				bizDateChange(pcEntity, (Date)newValue);
				break;
			default:
				break;
		}
	}

	/**
	 * 单据日期处理
	 * @param pcEntity
	 * @param bizDate
	 */
	private void bizDateChange(DynamicObject pcEntity, Date bizDate) {
		// A cleared biztime changes nothing, not even bookdate.
		if (bizDate == null) {
			return;
		}
		String formId = pcEntity.getDataEntityType().getName();
		// The field check runs first so that isinitbill is only read and unboxed on entities that
		// declare it.
		boolean includeInitBizBill = MetaDataHelper.isExistField(EntityMetadataCache.getDataEntityType(formId), "isinitbill");
		// Opening-balance bills skip both the date window and the close-date logic: bookdate
		// simply follows biztime.
		if ("im_initbill".equals(formId) || (includeInitBizBill && (Boolean) pcEntity.get("isinitbill"))) {
			pcEntity.set("bookdate", bizDate);
			return;
		}
		// Throws if the bill has no org, before any timezone or parameter lookup.
		DynamicObject org = getOrgDyc(pcEntity, null);
		TimeZone orgZone = getOrgZone(org);
		if (orgZone == null) {
			throw new KDBizException(ResManager.loadKDString("获取“组织时区”和“系统时区”有误，请联系管理员。",
					"ImBillChangedHandler_bizDateChange_0", "scmc-mobim-form", new Object[0]));
		}
		Date now = new Date();
		int fallowDays = 0;
		int differDays = 0;
		// A future biztime is checked against fallowbeforedays and a past one against
		// fallowafterdays; if now equals biztime, both counts stay 0 and the check passes.
		if (now.before(bizDate)) {
			Object beforeDays = AppParameterHelper.getAppParameter("=9Q86DR2P+Q", "05", (Long) org.getPkValue(),
					"fallowbeforedays");
			// The absolute value makes the comparison independent of the sign that DaysCalcHelper
			// returns.
			differDays = DaysCalcHelper.differentDays(bizDate, now, orgZone.toZoneId());
			differDays = Math.abs(differDays);
			// A missing parameter means no tolerance: a difference of 1 day with no
			// fallowbeforedays gives 1 > 0 and throws.
			fallowDays = Integer.parseInt(beforeDays == null ? "0" : beforeDays.toString());
		} else if (now.after(bizDate)) {
			Object afterDays = AppParameterHelper.getAppParameter("=9Q86DR2P+Q", "05", (Long) org.getPkValue(),
					"fallowafterdays");
			differDays = DaysCalcHelper.differentDays(bizDate, now, orgZone.toZoneId());
			differDays = Math.abs(differDays);
			fallowDays = Integer.parseInt(afterDays == null ? "0" : afterDays.toString());
		}
		// Example: with fallowafterdays 3, a difference of 4 days throws, while a difference of
		// exactly 3 passes.
		if (differDays > fallowDays) {
			LocaleString bizTimeName = pcEntity.getDynamicObjectType().getProperty("biztime").getDisplayName();
			throw new KDBizException(IMStringUtils.append(bizTimeName.getLocaleValue(),
					new Object[]{ResManager.loadKDString("超出允许期限。如仍需提交单据，请到系统参数中修改相关设置。",
							"ImBillPropChanged_6", "scmc-mobim-form", new Object[0])}));
		}
		// bookdate is only written once the date has passed the window check.
		changeBookDate(pcEntity, bizDate);
	}

	protected TimeZone getOrgZone(DynamicObject org) {
		TimeZone timeZone = null;
		// The org's timezone basedata number is used as a Java zone ID; TimeZone.getTimeZone
		// returns GMT for an ID it does not recognise.
		DynamicObject timezone = org.getDynamicObject("timezone");
		if (timezone == null) {
			// Orgs without a timezone fall back to the system timezone.
			timeZone = getSysTimezone();
		} else {
			String timeArea = timezone.getString("number");
			timeZone = TimeZone.getTimeZone(timeArea);
		}
		return timeZone;
	}

	/**
	 * 获取系统时区
	 * @return
	 */
	protected TimeZone getSysTimezone() {
		// Reads the system timezone record from the platform integration service and uses its
		// number as the zone ID.
		IInteService service = (IInteService)ServiceFactory.getService(IInteService.class);
		DynamicObject sysTimezoneMeta = service.getSysTimezone();
		String timeArea = sysTimezoneMeta.getString("number");
		return TimeZone.getTimeZone(timeArea);
	}

	private DynamicObject getOrgDyc(DynamicObject pcEntity, String propName) {
		DynamicObject org = null;
		String fromID = pcEntity.getDataEntityType().getName();
		// Only transfer bills changing outoperator use the outgoing org; bizDateChange passes
		// null, so it always gets org.
		if ("im_transdirbill".equals(fromID) && "outoperator".equalsIgnoreCase(propName)) {
			org = (DynamicObject)pcEntity.get("outorg");
		} else {
			org = (DynamicObject)pcEntity.get("org");
		}
		if (org == null) {
			throw new KDBizException(
					ResManager.loadKDString("请选择主业务组织。", "ImBillPropChanged_8", "scmc-mobim-form", new Object[0]));
		}
		return org;
	}

	private void changeBookDate(DynamicObject pcEntity, Date bizDate) {
		String formId = pcEntity.getDataEntityType().getName();
		Date bookDate = bizDate;
		// The close-date adjustment only applies while the INV0004 parameter is not enabled.
		if (!SystemCallParamHelper.isEnable("sbs_scmcapplevelparam", "INV0004")) {
			Map<String, Object> closeDateMap = CloseDateHelper.getCloseDateMap(formId, pcEntity);
			// A null map means no close date applies, and bookdate stays equal to biztime.
			if (null != closeDateMap) {
				Date closeDate = (Date)closeDateMap.get("closeDate");
				Date addDate = DateUtils.addOneDay(closeDate);
				// bookdate is raised to the day after the close date whenever biztime is earlier
				// than that day; a later biztime is kept as is.
				if (bizDate.before(addDate))
					bookDate = addDate;
			}
		}
		pcEntity.set("bookdate", bookDate);
	}


	/**
	 * 物料变更处理
	 * @param pcEntityName 目标实体键
	 * @param entryData 分录行对象
	 * @param materialInvInfo 物料对象有库存属性的对象
	 * @param entity 主体单据实体
	 */
	private void changeMaterial(String pcEntityName, DynamicObject entryData, DynamicObject materialInvInfo, DynamicObject entity) {
		//清空分录行关联计算相关字段
		clearMaterialInfo(entryData);
		//非空处理
		if (materialInvInfo != null) {
			// The fields were already cleared above, so a null material leaves the row with no
			// unit, quantity, lot or version; only a non-null material refills them.
			resetMaterialInfo(pcEntityName, entryData, materialInvInfo, entity);
		}
	}



	/**
	 * 清空分录行关联计算相关字段
	 * @param entryData 分录行字段的值
	 */
	private void clearMaterialInfo(DynamicObject entryData) {
		// Every listed field is set to null, including qty and baseqty, so quantities must be
		// entered again after a material change.
		for(String key : clearFields){
			entryData.set(key, null);
		}
	}

	/**
	 * 重置物料信息相关字段
	 *  设置物料名称、单位，并按物料版本管理设置版本
	 * @param pcEntityName 目标实体标识
	 * @param entryData 分录行字段的值
	 * @param materialInvInfo 物料对象（带有库存属性）
	 * @param entity 主体单据实体
	 */
	private void resetMaterialInfo(String pcEntityName, DynamicObject entryData, DynamicObject materialInvInfo, DynamicObject entity) {
		DynamicObject material = null;
		// The inventory-info record's masterid is the material itself; a missing one raises the
		// material error code.
		material = materialInvInfo.getDynamicObject("masterid");
		//有库存物料属性基础资料中，必关联物料非空处理
		if (material == null) {
			throw new KDBizException(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getERROR_MATERIAL(), new Object[0]));
		}
		// Opening-balance bills don't receive materialname.
		if (!pcEntityName.equals("im_initbill")) {
			String materialName = material.getString("name");
			entryData.set("materialname", materialName);
		}
		//设置分录行"基本单位"、"单位"、"辅助单位"
		resetMaterialUnits(entryData, materialInvInfo, material, entity);
		entryData.set("lotnumber",null);
		entryData.set("lot",null);
		// Loads only the fields needed to read the version-management flag; mversion stays null
		// for materials without it.
		DynamicObject materialDyn = BusinessDataServiceHelper.loadSingleFromCache(
				material.getPkValue(), "bd_material","id,name,number,isenablematerialversion");
		boolean isVersionManage = materialDyn.getBoolean("isenablematerialversion");
		if(isVersionManage){
			update2Version(entryData, materialInvInfo);
		}

	}
	private void update2Version(DynamicObject entryData, DynamicObject materialInvInfo){
		try {
			// Asks the bd master data service for the material's version ID as a string, keyed by
			// masterid_id.
			String versionIdStr = (String)DispatchServiceHelper.invokeBizService("bd",
					"bd", "IMasterDataService", "getVersionByMaterial",
					new Object[]{materialInvInfo.getLong("masterid_id")});
			Long versionId = null;
			String initVersionId = "0";
			// A blank result or "0" is treated as no version, which leaves versionId null.
			if(StringUtils.isNotBlank(versionIdStr) && !initVersionId.equals(versionIdStr)){
				versionId = Long.valueOf(versionIdStr);
			}
			DynamicObject mversion =
					BusinessDataServiceHelper.loadSingleFromCache(versionId, "bd_materialversion");
			entryData.set("mversion",  mversion);
		}catch (Exception e) {
			// Any exception in this block, including a NumberFormatException from parsing, is
			// reported as one generic service-error message.
			throw new KDBizException(ResManager.loadKDString("查询物料版本服务错误,请稍后再试", "ImBillChangedHandler_0", "scmc-mobim-form", new Object[0]));
		}
	}
	/**
	 * 重置物料基本单位、单位、辅助单位
	 * @param entryData 分录行字段的值
	 * @param materialInvInfo 物料对象（带有库存属性）
	 * @param material 物料对象
	 * @param entity 主体单据实体
	 */
	private void resetMaterialUnits(DynamicObject entryData, DynamicObject materialInvInfo, DynamicObject material, DynamicObject entity) {
		//	物料基本信息
		//  物料主键
		Object materialId = material.getPkValue();
		entryData.set("materialmasterid", materialId);

		DynamicObject baseUnit = material.getDynamicObject("baseunit");
		// A material without a base unit is rejected before any unit is set.
		if (baseUnit == null) {
			throw new KDBizException(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getERROR_MATERIAL_BASEUNIT(), new Object[0]));
		}
		//辅助单位
		DynamicObject auxptyUnit = material.getDynamicObject("auxptyunit");

		// 物料有库存属性信息
		DynamicObject unit = materialInvInfo.getDynamicObject("inventoryunit");
		DynamicObject unitObj = null;
		// The inventory unit is mandatory too and reports the same base-unit error code.
		if (unit == null) {
			throw new KDBizException(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getERROR_MATERIAL_BASEUNIT(), new Object[0]));
		} else {
			// Each unit is reloaded with the type of the bill's own unit field, so the stored
			// object matches that field.
			unitObj = getDynamicByType(entity,"unit",unit.getPkValue());
		}
		DynamicObject baseUnitObj = getDynamicByType(entity, "baseunit", baseUnit.getPkValue());
		entryData.set("unit",unitObj);
		entryData.set("baseunit", baseUnitObj);
		// The auxiliary unit is optional; without one, unit2nd stays null from the earlier
		// clearing.
		if(auxptyUnit != null){
			DynamicObject auxptyUnitObj = getDynamicByType(entity,"unit2nd",auxptyUnit.getPkValue());
			entryData.set("unit2nd",auxptyUnitObj);
		}

	}

	private DynamicObject getDynamicByType(DynamicObject dataEntity,String pcFieldKey, Object pkValue){
		MainEntityType pcMainEntityType = (MainEntityType)dataEntity.getDynamicObjectType();
		// Precondition: pcFieldKey names a basedata property on the bill's main type; its complex
		// type supplies the entity type used for the cache load.
		BasedataProp basedataProp = (BasedataProp)pcMainEntityType.findProperty(pcFieldKey);
		DynamicObject basedata =
				BusinessDataServiceHelper.loadSingleFromCache(pkValue,(DynamicObjectType)basedataProp.getComplexType(dataEntity));
		return basedata;
	}
}
