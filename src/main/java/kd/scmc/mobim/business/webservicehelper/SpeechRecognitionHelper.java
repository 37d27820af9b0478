/*
 * Supports a speech recognition query flow for inventory. getInvOrg and getWareHouse query enabled
 * inventory orgs and enabled warehouses with the required status, and return maps from name to id.
 * handleJITInvQueryParam and handleInAndOutBillParam build relative mobile.html query strings that
 * open the real-time inventory form or an in/out bill form, using values from a params map.
 * getFilterParamName turns an id into a name, and getFilterParamIdList uses it to collect every
 * record with that same name. The query methods hit the database on each call, while the URL
 * builders only join strings.
 */
package kd.scmc.mobim.business.webservicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.mobim.common.consts.AppHomeConst;
import kd.scmc.mobim.common.enums.BillTypeEnum;
import kd.scmc.mobim.common.enums.InvStatusEnum;
import kd.scmc.mobim.common.utils.RegExpUtils;

/**
 * 语音识别帮助类
 */
public class SpeechRecognitionHelper {

	/**
	 * Entity names, field keys and the status value that getWareHouse requires.
	 */
	private final static String ORG = "bos_org";
	private final static String WAREHOUSE ="bd_warehouse";
	private final static String AUDIT = "C";
	private final static String ID = "id";
	private final static String NAME = "name";
	private final static String NUMBER = "number";
	private final static String INVENTORY = "fisinventory";
	private final static String ENABLE = "enable";
	private final static String STATUS = "status";
	
	
	/**
	 * Keys read from the incoming params map.
	 */
	private final static String ORG_ID = "org";
	private final static String WAREHOUSE_ID = "warehouse";
	private final static String INV_STATUS = "invstatus";
	
	private final static String MATERIAL = "material";
	
	private final static String START_DATE = "startdate";
	private final static String END_DATE = "enddate";
	
	
	
	/**
	 * 获取启用的库存组织信息 使用map存储
	 * @return org集合
	 */
	public static Map<String, String> getInvOrg(){
		String selectFields = "id,name,number";
        // 建立筛选属性
        QFilter qFilter = new QFilter(INVENTORY,"=",true);
        qFilter.and(ENABLE,"=",true);
        
        DynamicObjectCollection invOrgs = QueryServiceHelper.query(ORG, selectFields,new QFilter[] {qFilter});
		Map<String, String> invOrgMap = new HashMap<>(invOrgs.size());
		
		for(DynamicObject org : invOrgs) {
			// Rows missing id, name or number are skipped. The map is keyed by name, so when two
			// orgs share a name the later row overwrites the earlier one and only one id is kept.
			if(org.get(ID)==null || org.get(NAME)==null || org.get(NUMBER)==null) {
				continue;
			}
			invOrgMap.put(org.getString(NAME), org.getString(ID));
		}
		
		return invOrgMap;	
	}
	
	/**
	 * 获取启用的仓库基础资料 使用map存储
	 * @return warehouse集合
	 */
	public static Map<String, String> getWareHouse(){
		String selectFields = "id,name,number";
        // 建立筛选属性
        QFilter qFilter = new QFilter(STATUS,"=",AUDIT);
        qFilter.and(ENABLE,"=",true);
        
        // Same rule as getInvOrg: incomplete rows are skipped and duplicate names keep the last id
        // seen.
        DynamicObjectCollection wareHouses = QueryServiceHelper.query(WAREHOUSE, selectFields,new QFilter[] {qFilter});
		Map<String, String> wareHouseMap = new HashMap<>(wareHouses.size());
		
		for(DynamicObject warHouse : wareHouses) {
			if(warHouse.get(ID)==null || warHouse.get(NAME)==null || warHouse.get(NUMBER)==null) {
				continue;
			}
			wareHouseMap.put(warHouse.getString(NAME), warHouse.getString(ID));
		}
		
		return wareHouseMap;	
	}
	
	/**
	 * 处理即时库存查询参数并返回url链接
	 * @param params 参数
	 * @return url
	 */
	public static String handleJITInvQueryParam(Map<String, Object> params) {
		
		// 处理库存状态
		String invStatusValue = (String) params.get(INV_STATUS);
		// The status value is turned into a name by InvStatusEnum and appended as the last
		// parameter.
		String invStatus = InvStatusEnum.getName(invStatusValue);
		
		// Values are appended without URL encoding, and a missing key appends the text "null".
		// Example: org 1, warehouse 2 and no material give
		// "mobile.html?form=mobim_invquery&org=1&warehouse=2&invstatus=" followed by the status
		// name.
		StringBuilder urlParam = new StringBuilder("mobile.html?");
		urlParam.append("form=").append(AppHomeConst.MOBIM_INV_QUERY).append("&");
		
		// 库存组织参数
		urlParam.append("org=").append(params.get(ORG_ID)).append("&");
		
		// 仓库参数
		urlParam.append("warehouse=").append(params.get(WAREHOUSE_ID)).append("&");
		
		// 物料参数  注意这个参数可能为空的情况
		if(!StringUtils.isEmpty((String)params.get(MATERIAL))) {
			urlParam.append("material=").append(params.get(MATERIAL)).append("&");
		}
		
		// 库存状态参数
		urlParam.append(INV_STATUS).append("=").append(invStatus);
		
		return urlParam.toString();
		
	}
	
	
	/**
	 * 处理收发存单据查询的参数并返回url链接
	 * @param params 参数
	 * @return url
	 */
	public static String handleInAndOutBillParam(Map<String, Object> params) {
		
		// 处理业务类型
		String billType = (String) params.get("biztype");
		// The form parameter is whatever BillTypeEnum.getName returns for the biztype value.
		String billNum = BillTypeEnum.getName(billType);
		
		StringBuilder urlParam = new StringBuilder("mobile.html?");
		
		urlParam.append("form=").append(billNum).append("&");
		
		// 库存组织参数
		urlParam.append("org=").append(params.get(ORG_ID)).append("&");
		
		// 仓库参数
		urlParam.append("warehouse=").append(params.get(WAREHOUSE_ID)).append("&");
			
		// 开始日期参数
		urlParam.append(START_DATE).append("=").append(params.get(START_DATE)).append("&");
		
		// 结束日期参数
		urlParam.append(END_DATE).append("=").append(params.get(END_DATE));
		
		// 物料参数 非必传
		String material = (String)params.get(MATERIAL);
		// Material is appended last, and only when it is non-empty and RegExpUtils.isNumber
		// accepts it. The real-time inventory URL does not apply this check.
		if(!StringUtils.isEmpty(material) && RegExpUtils.isNumber(material)) {
			urlParam.append("&").append(MATERIAL).append("=").append(material);
		}
		return urlParam.toString();
		
	}
	
	/**
	 * 根据传递进来的Id去查询对应的基础资料
	 * @param baseDataId 基础资料Id
	 * @param entityName dao对象
	 * @return 基础资料名称，查不到时为null
	 */
	public static String getFilterParamName(String baseDataId, String entityName) {
		// Long.valueOf throws NumberFormatException when baseDataId is null or not numeric.
		QFilter qFilter = new QFilter(ID,"=",Long.valueOf(baseDataId));
		String selectProperties = "id,name,number";
		DynamicObject baseData = BusinessDataServiceHelper.loadSingle(entityName, selectProperties, qFilter.toArray());
		if(baseData!=null) {
			return baseData.getString(NAME);
		}
		return null;
	}
	
	
	
	/**
	 * 根据传递进来的id去查询 因为和名字有关 所以要返回一个集合
	 * @param baseDataId 基础资料Id
 	 * @param entityName 基础资料dao
	 * @return 根据名称查询的物料或组织或仓库的ID集合
	 */
	public static List<Long> getFilterParamIdList(String baseDataId, String entityName){
		List<Long> idList = new ArrayList<>(10);
		// 先根据id查询名称
		String baseDataName = getFilterParamName(baseDataId, entityName);
		QFilter qFilter = new QFilter(NAME,"=",baseDataName);
		String selectProperties = "id,name,number";
		DynamicObject[] baseDataColl = BusinessDataServiceHelper.load(entityName, selectProperties, qFilter.toArray());
		if(baseDataColl==null || baseDataColl.length ==0) {
			return idList;
		}
		for(DynamicObject baseData : baseDataColl) {
			idList.add((Long) baseData.getPkValue());
		}	
		return idList;
	}
	
	
	
	
}
