/*
 * Decides whether a property-change event really changed a value. Basedata objects are compared by
 * primary key and BigDecimals by numeric value; every other pair counts as changed.
 */
package kd.scmc.mobim.common.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * 属性值获取公用类
 * 
 */
public final class PropertyValueUtils {

    /**
     * 判断属性值是否变更，没有变更返回false
     * @param e
     * @param dataIndex 变更集 e.getChangeSet() 中的下标
     * @return
     */
	public static boolean isValueChanged(PropertyChangedArgs e,int dataIndex) {
		ChangeData[] valueSet =  e.getChangeSet();
		// dataIndex must lie within the bounds of the change set.
		Object newValue = valueSet[dataIndex].getNewValue();
		Object oldValue = valueSet[dataIndex].getOldValue();
        return isValueChanged(newValue, oldValue);
	}
	
    /**
     * 判断对象属性值是否变更
     * @param newValue
     * @param oldValue
     * @return
     */
	private static boolean isValueChanged(Object newValue, Object oldValue)
    {
		//类型 DynamicObject，比较主键
        if (newValue instanceof DynamicObject && oldValue instanceof DynamicObject && null != newValue && null != oldValue)
        {
          // Two separate object instances with the same primary key count as unchanged.
          return !((DynamicObject)newValue).getPkValue().equals(((DynamicObject)oldValue).getPkValue());
        }  
        //类型 BigDecimal，比较数值
        if(newValue instanceof BigDecimal && oldValue instanceof BigDecimal && null != newValue && null != oldValue)
        {
          // compareTo ignores scale, so 1.0 and 1.00 count as unchanged, which equals would not
          // allow.
          return !(((BigDecimal)newValue).compareTo((BigDecimal)oldValue)==0);
        }
      	
        // Any other pair counts as changed even when the values are equal, including nulls, mixed
        // types and strings; null to null returns true.
        return true;
    }
}
