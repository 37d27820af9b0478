/*
 * Provides static helpers for mobile inventory bills. One maps a mobile entry key to its PC entry
 * key through the mobile entity's data source config. The other groups changed entry fields by row
 * ID and hands the bill to the inventory property-change service for recalculation.
 */
package kd.scmc.mobim.plugin.form.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scmc.msmob.business.helper.DataSourceConfigHelper;
import kd.scmc.msmob.pojo.ChangedField;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.service.mservice.baseset.impl.DataSourceConfigServiceImpl;

/**
 * 	库存单据移动端调用服务辅助类
 */
public class ImOpCallServiceHelper {

    private static final Log LOG = LogFactory.getLog(ImOpCallServiceHelper.class);
    
    /**
     * 	获取目标实体对应的分录标识
     * @param mobEntityName		移动端实体标识
     * @param mobEntryKey		移动端分录标识
     * @return
     */
    public static String getPcEntryKey(String mobEntityName, String mobEntryKey) {
    	// A new config service is created on every call; nothing is cached here.
    	DataSourceConfigServiceImpl dataSourceConfigService = 
    			new DataSourceConfigServiceImpl();
    	DataSourceConfig dataSourceConfig = 
    			dataSourceConfigService.getDataSourceConfig(mobEntityName);
    	return DataSourceConfigHelper
    			.getPcEntryKey(dataSourceConfig, mobEntryKey);
    }
    
    
    /**
     * 收集变更字段所在分录行ID及字段标识，调用库存服务进行值变更计算
     * 
     * @param entryFieldInfo		分录行ID与变更字段标识的对应关系
     * @param calcPropArgsList		变更字段列表
     * @param pcEntryKey			目标实体分录标识
     * @param pcEntityData			目标实体数据
     * @return 计算后的目标实体数据
     */
    @Deprecated
    public static DynamicObject getCallServiceData(Map<Long, List<String>> entryFieldInfo,
    		List<ChangedField> calcPropArgsList, String pcEntryKey, DynamicObject pcEntityData) {
    	// No changed fields means no service call, and the input entity is returned as is.
    	if(calcPropArgsList == null || calcPropArgsList.isEmpty()) return pcEntityData;
    		
	    for(ChangedField changedField : calcPropArgsList) {
			String fieldKey = changedField.getFieldKey();
			// 此处分录的行号
			int rowIndex = changedField.getRowIndex();
			
			// rowIndex is a position in the PC entry collection, and that row's primary key
			// becomes the map key.
			DynamicObjectCollection entryColl = pcEntityData.getDynamicObjectCollection(pcEntryKey);
			DynamicObject entryRow = entryColl.get(rowIndex);
			Long pcEntryId = Long.valueOf(entryRow.getPkValue().toString());
			List<String> changedFieldKeys = entryFieldInfo.get(pcEntryId);
			if (changedFieldKeys == null) {
				// The caller's map is filled in place, and a field changed twice on one row is
				// listed twice; for example, row 1001 changing qty and then unit gives {1001:
				// [qty, unit]}.
				changedFieldKeys = new ArrayList<>(10);
			}
			changedFieldKeys.add(fieldKey);
			entryFieldInfo.put(pcEntryId, changedFieldKeys);
		}
		// The middle argument is passed as null, and the returned object replaces the caller's
		// entity reference.
		pcEntityData = (DynamicObject) DispatchServiceHelper.invokeBizService("scmc", "im", "InvPropChange4Mobile",
				"propChange4Mob", new Object[] {pcEntityData, null, entryFieldInfo });
		return pcEntityData;
    }
    
}
