/*
 * Builds selection data for bill lists: a warehouse QFilter for an organisation and form, and the
 * location ids of a warehouse. The warehouse filter uses the isolation filter
 * WareHouseIsolateHelper returns for the form and organisation, and falls back to the
 * organisation's enabled warehouses.
 */
package kd.scmc.mobim.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;

/**
 *@description 单据列表F7过滤帮助类
*/
public class BillBeforeF7SelectHelper {
    
    /**
     * 获得仓库过滤条件
     * @param org
     * @param formId
     * @return
     */
    public static QFilter getWarehouseFilter(DynamicObject org,String formId) {     
        //仓库隔离filter
       QFilter filter =WareHouseIsolateHelper.getCustomWarehouseF7Filter(formId, org);
       //隔离参数为空
       if(null==filter) {
           // No isolation filter applies to this form, so the list is restricted to the warehouses
           // WarehouseHelper returns for the organisation, whose key is parsed from its string
           // form.
           Object orgPk=org.getPkValue();
           //获得所有已启用的仓库id
           Long[] allWhs = WarehouseHelper.getAllWarehouseIDs(Long.parseLong(orgPk.toString()));
           filter= new QFilter("id", QCP.in, allWhs);
       }     
        return filter;
    }
    
    /**
     * 获得仓位IDs过滤
     * @param warehouse
     * @return
     */
    public static List<Long> getLocationIds(DynamicObject warehouse) {
        List<Long> ids=new ArrayList<>();
        if(null!=warehouse) {
            // Only warehouses with isopenlocation set yield location ids; a null warehouse, or one
            // without locations, gives an empty list.
            boolean isOpenLocation=warehouse.getBoolean("isopenlocation");
            
            //若开启仓位
            if(isOpenLocation) {
                // 仓位分录
                DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
                //所有仓位Id
                ids = getLocationIds(locationCol); 
            }      
        }
        return ids;
    }
    
    /**
     * Reads each entry row's location primary key as a Long; a null or empty collection gives an
     * empty list.
     */
    private static List<Long> getLocationIds(DynamicObjectCollection locationCol) {
        List<Long> ids = new ArrayList<>();
        if (locationCol != null && locationCol.size() != 0) {
        for (DynamicObject locDym : locationCol) {
            DynamicObject location = locDym.getDynamicObject("location");
            ids.add(Long.valueOf(location.getPkValue().toString()));
        }
        }
        return ids;
    }


}
