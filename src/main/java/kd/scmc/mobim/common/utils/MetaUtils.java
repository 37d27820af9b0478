/*
 * Checks whether a field key exists on a dynamic object's type, either directly on the object or
 * on a named entry of its main entity type. When the type, the entity type or the entry cannot be
 * found, both methods return false instead of throwing.
 */
package kd.scmc.mobim.common.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
* @Description: 元数据操作工具类
*/  
public class MetaUtils {

    private static final Log log = LogFactory.getLog(MetaUtils.class);

   /**
    * 判断传入实体标识属性
    * @param dyObject 动态实体
    * @param fieldKey  字段标识，如：baseproperty
    * @return
    */ 
	public static boolean isExistFieldKey(DynamicObject dyObject, String fieldKey) {
		DynamicObjectType dyType = dyObject.getDynamicObjectType();
		if (null == dyType) {
			return false;
		}
		// Only the object's own type is searched, not its entries; entry fields need
		// isExistEntryFieldKey.
		DynamicProperty dyProp = dyType.getProperty(fieldKey);
		return null != dyProp;
	}

    /***
     * 判断实体是否存在分录entryKey中的字段fieldKey
     *
     * @param bill 实体对象
     * @param entryKey 实体下面的具体分录，如：billentry
     * @param fieldKey 字段标识
     */
	public static boolean isExistEntryFieldKey(DynamicObject bill, String entryKey, String fieldKey) {
		
		// A null bill or an empty key returns false before any metadata is read.
		if(bill == null || StringUtils.isEmpty(entryKey) || StringUtils.isEmpty(fieldKey)){
			return false;
		}
		
		IDataEntityType dataEntityType = bill.getDataEntityType();
		// Only a main entity type offers lookup of all its entities by key, so any other type
		// returns false.
		if(!(dataEntityType instanceof MainEntityType)){
			return false;
		}
		
		MainEntityType mainType = (MainEntityType)dataEntityType;
		Map<String, EntityType> entityTypeMap = mainType.getAllEntities();
		// An entry key that matches no entity, such as a misspelled entry name, returns false.
		EntityType entityType = entityTypeMap.get(entryKey);
		if(entityType == null){
			return false;
		}
		
		Map<String, IDataEntityProperty> propMap = entityType.getFields();
		// The field must be in the named entry's own field map.
		return propMap.containsKey(fieldKey);
	}
	
}
