/*
 * Creates, updates and deletes filter schemes of the entity "mobim_sieveschemestore" using the
 * values on a form model. saveFilterScheme checks the page cache key "sieveid". Without it, a new
 * scheme is built from a fixed list of field keys, saved through the "save" operation, and its id
 * is cached. With it, the stored scheme is loaded, its entries are rewritten from the model, and
 * it is saved directly. Each entry holds a field key, a type tag and the value as text. The owner
 * and keeper field keys follow the model's "ownertype" and "keepertype" values.
 */
package kd.scmc.mobim.business.helper;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class SieveOpHelper {
	
	//=====================	方案的增删改查		=====================
	public static void saveFilterScheme(IDataModel model,IPageCache pageCache) {
		// The cached id is written by addSchemeObj after the first save, so later calls on the
		// same page update that scheme instead of adding another.
		String sieveId = pageCache.get("sieveid");
		if(sieveId == null) {
			addSchemeData(model,pageCache);
		}else {
			// Long.valueOf throws NumberFormatException if the cached text is not a number.
			updSchemeData(model,Long.valueOf(sieveId));
		}
	}
	
	/**
	 * 保存当前方案
	 * @param model
	 * @param sieveId
	 */
	public static void updSchemeData(IDataModel model,Long sieveId) {
		// A single scheme is wrapped in a one-element list so it goes through the same batch save
		// as a list.
		List<DynamicObject> sieveSchemes = Collections.singletonList(getUpdSchemeDyObj(model,sieveId));
		updSchemeData(sieveSchemes);
	}
	
	/**
	 * 批量保存	筛选方案
	 * @param sieveSchemes
	 */
	public static void updSchemeData(List<DynamicObject> sieveSchemes) {
		// The array is sized to the list so toArray fills it rather than allocating another.
		SaveServiceHelper.save(sieveSchemes.toArray(new DynamicObject[sieveSchemes.size()]));
	}
	
	/**
	 * 批量保存	筛选方案
	 * @param sieveSchemes
	 */
	public static void updSchemeData(DynamicObject[] sieveSchemes) {
		// Saves directly through SaveServiceHelper, whereas new schemes go through the "save"
		// operation in addSchemeObj.
		SaveServiceHelper.save(sieveSchemes);
	}
	
	/**
	 * 修改筛选方案
	 * @param model
	 * @param sieveId
	 * @return
	 */
	public static DynamicObject getUpdSchemeDyObj(IDataModel model,Long sieveId) {
		QFilter idFilter = new QFilter("id", "=", sieveId);
		// Only the header and entry fields named in getAllFields are loaded, so any other field of
		// the scheme is not available on this object.
		DynamicObject sieveSchemeObj = BusinessDataServiceHelper.loadSingle("mobim_sieveschemestore",getAllFields(),idFilter.toArray());
		//1. 修改方案名
		String schemeName = (String) model.getValue("schemename");
		sieveSchemeObj.set("name", schemeName);
		//2. 修改方案的修改时间
		sieveSchemeObj.set("modifytime", new Date());
		//3. 修改方案参数的值
		String ownerType = (String)model.getValue("ownertype");
		String keeperType = (String)model.getValue("keepertype");
		// The owner and keeper keys are recomputed from the current types because the user may
		// have switched type since the scheme was stored.
		String ownerKey = getOwnerFieldKey(ownerType);
		String keeperKey = getKeeperFieldKey(keeperType);
		
		DynamicObjectCollection entryEntity = sieveSchemeObj.getDynamicObjectCollection("entryentity");
		for(DynamicObject entryObj:entryEntity) {
			//修改参数的值
			String fieldKey = entryObj.getString("sievefieldkey");
			// "accountowner", "supplierowner" and "customerowner" all end with "owner", so the
			// entry is repointed to the current owner key. For example, a stored "supplierowner"
			// with ownertype "bd_customer" becomes "customerowner", and that key's value is read
			// next. "ownertype" itself ends with "type" and is not affected.
			if(fieldKey.endsWith("owner")) {//是所有者
				entryObj.set("sievefieldkey", ownerKey);
				fieldKey = ownerKey;
			}else if(fieldKey.endsWith("keeper")) {//是保管者
				entryObj.set("sievefieldkey", keeperKey);
				fieldKey = keeperKey;
			}
			// The value is read with the possibly rewritten key, so the entry's key and value stay
			// consistent.
			Object fieldValue = model.getValue(fieldKey);
	 
			if(fieldValue == null) {//空
				// A null value clears the stored text but keeps the previous sievefieldtype,
				// whereas the add path marks it "unknown".
				entryObj.set("sievefieldvalue_tag", "");
				continue;
			}
	
			if(fieldValue instanceof String) {//字符串
				entryObj.set("sievefieldvalue_tag", String.valueOf(fieldValue));
				entryObj.set("sievefieldtype", "text");
				continue;
			}
			
			if(fieldValue instanceof DynamicObject) {//基础资料单选
				// A single-select basedata value is stored as its id in decimal text.
				String id = String.valueOf(((DynamicObject) fieldValue).getLong("id"));
				entryObj.set("sievefieldvalue_tag",id);
				entryObj.set("sievefieldtype", "basedata");
				continue;
			}
			
			if(fieldValue instanceof DynamicObjectCollection) {//多选
				StringBuilder ids = new StringBuilder();
				DynamicObjectCollection dys = (DynamicObjectCollection) fieldValue;
				int size = dys.size();
				for(int i=0;i<size;i++) {
					// Each row of a multi-select collection holds the chosen basedata at property
					// index 1. Ids are joined with commas and no trailing comma, so ids 10, 20 and
					// 30 give "10,20,30", and an empty collection gives "".
					DynamicObject dy = dys.get(i);//前面是分录id,后面是 fbasedataid
					DynamicObject dyObj = dy.getDynamicObject(1);
					ids.append(dyObj.getLong("id"));
					if(i<(size-1)) {
						ids.append(',');
					}
				}
				
				entryObj.set("sievefieldvalue_tag",ids.toString());
				entryObj.set("sievefieldtype", "multibasedata");
				continue;
			}
			
			if(fieldValue instanceof BigDecimal) {//精度
				// BigDecimal's string form keeps the scale, so 12.50 is stored as "12.50".
				String value = String.valueOf(fieldValue);
				entryObj.set("sievefieldvalue_tag", value);
				entryObj.set("sievefieldtype", "qty");
				continue;
			}
			
			if(fieldValue instanceof Date) {//日期
				// A new formatter is created on each pass, and the time of day is dropped. A value
				// at 2024-03-05 18:30 is stored as "2024-03-05" in the JVM's default time zone.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String date = dateFormat.format((Date)fieldValue);
				entryObj.set("sievefieldvalue_tag", date);
				// Values of any other type leave the entry's tag and type as they were.
				entryObj.set("sievefieldtype", "date");
			}
			
		}
		// The returned object is modified but not saved; updSchemeData does the saving.
		return sieveSchemeObj;
	}
	
	/**
	 * 添加当前的筛选方案数据
	 * @param model
	 * @param pageCache
	 */
	public static void addSchemeData(IDataModel model,IPageCache pageCache) {
		DynamicObject sieveSchemeObj = getAddSchemeDyObj(model);
		// A null result means the owner/keeper type combination is not recognized. Nothing is
		// saved, and the cache keeps no "sieveid".
		if(sieveSchemeObj == null) {
			return;
		}
		addSchemeObj(pageCache,sieveSchemeObj);
	}
	
	/**
	 * 保存当前方案
	 * @param pageCache
	 * @param addSieveSchemeObj
	 */
	public static void addSchemeObj(IPageCache pageCache,DynamicObject addSieveSchemeObj) {
		List<DynamicObject> sieveSchemes = Collections.singletonList(addSieveSchemeObj);
		// After the operation, the id is read back from the same object and cached so the next
		// saveFilterScheme call updates instead of adding.
		OperationServiceHelper.executeOperate("save","mobim_sieveschemestore",
				sieveSchemes.toArray(new DynamicObject[sieveSchemes.size()]),null);
		long id = addSieveSchemeObj.getLong("id");
		pageCache.put("sieveid", String.valueOf(id));
	}
	
	/**
	 * 获取添加方案的数据对象
	 * @param model
	 * @return
	 */
	public static DynamicObject getAddSchemeDyObj(IDataModel model) {
		String ownerType = (String)model.getValue("ownertype");
		String keeperType = (String)model.getValue("keepertype");
		// With both types empty, the default keys "accountowner" and "invorgkeeper" are used, the
		// same defaults given by getOwnerFieldKey and getKeeperFieldKey.
		if(StringUtils.isEmpty(ownerType) && StringUtils.isEmpty(keeperType)) {//同时为空
			return getAddSchemeDyObj(model,"org","warehouse","location",
					"ownertype","accountowner",
					"keepertype","invorgkeeper",
					"invstatus","invtype",
					"lotnumber",
					"project",
					"prodatefrom","prodateto",
					"expirydatefrom","expirydateto",
					"baseqtyfrom","baseqtyto"
					);
		}
		// Only the owner type is set, so only the owner key varies. An owner type other than the
		// three listed falls through to return null.
		if(StringUtils.isNotEmpty(ownerType) && StringUtils.isEmpty(keeperType)) {//所有者有值,保管者无值
			if("bos_org".equals(ownerType)) {
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","accountowner",
						"keepertype","invorgkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bd_supplier".equals(ownerType)) {
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","supplierowner",
						"keepertype","invorgkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bd_customer".equals(ownerType)) {
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","customerowner",
						"keepertype","invorgkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}
		} else if(StringUtils.isEmpty(ownerType) && StringUtils.isNotEmpty(keeperType)) {//所有者无值,保管者有值
			// Only the keeper type is set, so the owner key stays "accountowner" and only the
			// keeper key varies. Unlisted keeper types return null.
			if("bos_org".equals(keeperType)) {
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","accountowner",
						"keepertype","invorgkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bd_supplier".equals(keeperType)) {
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","accountowner",
						"keepertype","supplierkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bd_customer".equals(keeperType)) {
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","accountowner",
						"keepertype","customerkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}
		}else {//同时都有值
			// Both types are set. All nine combinations pass the same key list and differ only in
			// the key after "ownertype" and the one after "keepertype". Any other pairing returns
			// null.
			if("bos_org".equals(ownerType) && "bos_org".equals(keeperType)) {//所有者-->组织，保管者-->组织
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","accountowner",
						"keepertype","invorgkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bos_org".equals(ownerType) && "bd_supplier".equals(keeperType)) {//所有者-->组织，保管者-->供应商
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","accountowner",
						"keepertype","supplierkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bos_org".equals(ownerType) && "bd_customer".equals(keeperType)) {//所有者-->组织，保管者-->客户
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","accountowner",
						"keepertype","customerkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bd_supplier".equals(ownerType)  && "bos_org".equals(keeperType)) {//所有者-->供应商，保管者-->组织
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","supplierowner",
						"keepertype","invorgkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bd_supplier".equals(ownerType)  && "bd_supplier".equals(keeperType)) {//所有者-->供应商，保管者-->供应商
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","supplierowner",
						"keepertype","supplierkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bd_supplier".equals(ownerType)  && "bd_customer".equals(keeperType)) {//所有者-->供应商，保管者-->客户
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","supplierowner",
						"keepertype","customerkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bd_customer".equals(ownerType)  && "bos_org".equals(keeperType)) {//所有者-->客户，保管者-->组织
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","customerowner",
						"keepertype","invorgkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bd_customer".equals(ownerType)  && "bd_supplier".equals(keeperType)) {//所有者-->客户，保管者-->供应商
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","customerowner",
						"keepertype","supplierkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);
			}else if("bd_customer".equals(ownerType)  && "bd_customer".equals(keeperType)) {//所有者-->客户，保管者-->客户
				return getAddSchemeDyObj(model,"org","warehouse","location",
						"ownertype","customerowner",
						"keepertype","customerkeeper",
						"invstatus","invtype",
						"lotnumber",
						"project",
						"prodatefrom","prodateto",
						"expirydatefrom","expirydateto",
						"baseqtyfrom","baseqtyto"
						);	
			}
		}
		// Reached for an unlisted type value, e.g. ownertype "bd_customer" with a keepertype
		// outside the three known ones.
		return null;
	}
	
	/**
	 * 获取添加方案的数据对象
	 * @param model
	 * @param fieldKeys
	 * @return
	 */
	public static DynamicObject getAddSchemeDyObj(IDataModel model,String... fieldKeys) {
		DynamicObjectType sieveScheEntityType = EntityMetadataCache.getDataEntityType("mobim_sieveschemestore");
		// A fresh, unsaved instance is created from the entity metadata, with an empty entry
		// collection.
		DynamicObject sieveSchemeObj = (DynamicObject)sieveScheEntityType.createInstance();
		//1. 设置方案名
		String schemeName = (String) model.getValue("schemename");
		//2. 创建者为当前用户
		RequestContext requestContext = RequestContext.get();
		long currUserId = requestContext.getCurrUserId();
		//3. 设置其他参数
		sieveSchemeObj.set("name", schemeName);
		// A new scheme is stored as enabled ("1"), in status "A", owned by the current user, and
		// marked selected.
		sieveSchemeObj.set("enable", "1");//启用
		sieveSchemeObj.set("status", "A");//保存状态
		sieveSchemeObj.set("creator", currUserId);//当前用户	
		sieveSchemeObj.set("isselected", Boolean.TRUE);//保存为选中状态
		//4. 设置条件
		DynamicObjectCollection entryEntity = sieveSchemeObj.getDynamicObjectCollection("entryentity");
		for(String fieldKey:fieldKeys) {
			// One entry is added per key in the given order, so a repeated key would yield
			// repeated entries.
			DynamicObject entryObj = entryEntity.addNew();
			entryObj.set("sievefieldkey", fieldKey);//筛选条件的key
			Object fieldValue = model.getValue(fieldKey);
			if(fieldValue == null) {//null
				// A null value gets type "unknown" and no value text.
				entryObj.set("sievefieldtype", "unknown");
			}
			else if(fieldValue instanceof String) {//字符串
				entryObj.set("sievefieldtype", "text");//文本
				entryObj.set("sievefieldvalue_tag", String.valueOf(fieldValue));
				continue;
			}else if(fieldValue instanceof DynamicObject) {//基础资料(单选基础资料)
				entryObj.set("sievefieldtype", "basedata");//基础资料
				String id = String.valueOf(((DynamicObject) fieldValue).getLong("id"));
				entryObj.set("sievefieldvalue_tag",id);
			}else if(fieldValue instanceof DynamicObjectCollection) {//基础资料(多选基础资料)
				StringBuilder ids = new StringBuilder();
				DynamicObjectCollection dys = (DynamicObjectCollection) fieldValue;
				int size = dys.size();
				for(int i=0;i<size;i++) {
					DynamicObject dy = dys.get(i);//前面是分录id,后面是 fbasedataid
					DynamicObject dyObj = dy.getDynamicObject(1);
					ids.append(dyObj.getLong("id"));
					if(i<(size-1)) {
						ids.append(',');
					}
				}
				entryObj.set("sievefieldtype", "multibasedata");//多选基础资料
				entryObj.set("sievefieldvalue_tag",ids.toString());		
			
			}else if(fieldValue instanceof BigDecimal){//精度
				String value = String.valueOf(fieldValue);
				entryObj.set("sievefieldtype", "qty");//精度
				entryObj.set("sievefieldvalue_tag",value);
			}else if(fieldValue instanceof Date){//日期
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String date = dateFormat.format((Date)fieldValue);
				entryObj.set("sievefieldtype", "date");//日期
				entryObj.set("sievefieldvalue_tag",date);
			}
		}
		return sieveSchemeObj;
	}
	
	/**
	 * 根据ID 删除一个方案
	 * @param id
	 */
	public static void deleteScheme(Long id) {
		// A null or zero id is ignored, so nothing is deleted.
		if(id == null || id.equals(0L)) {
			return;
		}
	
		List<Long> ids = Collections.singletonList(id);
		batchDeleteScheme(ids);
		
	}
	/**
	 * 根据id批量删除方案
	 * @param ids
	 */
	public static void batchDeleteScheme(List<Long> ids) {
		// A null or empty list returns before any operation is run.
		if(ids == null || ids.size() == 0) {
			return;
		}
		// The ids are passed as an Object[] to the "delete" operation on the scheme entity.
		OperationServiceHelper.executeOperate("delete","mobim_sieveschemestore",ids.toArray(), null);
	}

	/**
	 * Empty or "bos_org" maps to "accountowner" and "bd_supplier" to "supplierowner". Any other
	 * value, including unknown ones, maps to "customerowner", unlike getAddSchemeDyObj, which
	 * returns null for unknown types.
	 */
	private static String getOwnerFieldKey(String ownerType) {
		if(StringUtils.isEmpty(ownerType) || "bos_org".equals(ownerType)) {
			return "accountowner";//组织---账簿所有者
		}else if("bd_supplier".equals(ownerType)) {
			return "supplierowner";//供应商 --- 供应商所有者
		}else {
			return "customerowner";//客户--- 客户所有者
		}
	}
	
	/**
	 * Uses the same rule as getOwnerFieldKey: empty or "bos_org" gives "invorgkeeper",
	 * "bd_supplier" gives "supplierkeeper", and anything else gives "customerkeeper".
	 */
	private static String getKeeperFieldKey(String keeperType) {
		if(StringUtils.isEmpty(keeperType) || "bos_org".equals(keeperType)) {
			return "invorgkeeper";//组织---库存组织保管者
		}else if("bd_supplier".equals(keeperType)) {
			return "supplierkeeper";//供应商 --- 供应商保管者
		}else {
			return "customerkeeper";//客户--- 客户保管者
		}
	}
	
	//=====================	获取所有字段		=====================
	public static String getAllFields() {
		// Builds the comma-separated select list for loadSingle with no trailing comma. The
		// "entryentity." prefix loads the entry rows together with the header.
		StringBuilder queryFields = new StringBuilder();
		queryFields.append("id");
		queryFields.append(',');
		queryFields.append("name");
		queryFields.append(',');
		queryFields.append("creator");
		queryFields.append(',');
		queryFields.append("modifytime");
		queryFields.append(',');
		queryFields.append("isselected");
		queryFields.append(',');
		queryFields.append("description");
		queryFields.append(',');
		
		//entryentity
		queryFields.append("entryentity.sievefieldkey");
		queryFields.append(',');
		queryFields.append("entryentity.sievefieldtype");
		queryFields.append(',');
		queryFields.append("entryentity.sievefieldvalue_tag");
		queryFields.append(',');
		queryFields.append("entryentity.entrydescription");
		return queryFields.toString();
	}
}
