/*
 * Builds the list filters applied before an F7 selection list opens, for inventory organisations,
 * warehouses, locations and account owners. Most methods read the organisation value from the
 * view's model by the given key. The organisation method instead reads a JSON id list from the
 * form's custom parameter HasPermissionAndStartedInvOrg. Each method then adds an id in-list
 * QFilter to the ListShowParameter. The organisation value may be a single DynamicObject, or a
 * multi-select DynamicObjectCollection whose rows carry the id in fbasedataid_id; orgIsNull treats
 * null and an empty collection alike. When the organisation is optional and empty, no warehouse
 * filter is added, while locations and owners fall back to wider candidate sets.
 */
package kd.scmc.mobim.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scmc.im.business.helper.OwnerHelper;
import kd.scmc.im.business.helper.WarehouseHelper;

/**
*     各种单据、各种字段的F7过滤条件帮助类
*/
public class BeforeSelectF7Helper {
    
    //创建日志对象
    private static final Log log = LogFactory.getLog(BeforeSelectF7Helper.class);
    
    /**
     * beforeF7Select事件
     * @param showParameter
     * @param view
     */
    public static void beforeF7SelectOrg(ListShowParameter showParameter,IFormView view) {
         // 获取到自定义参数 
         String pkSet = (String) view.getFormShowParameter().getCustomParams().get("HasPermissionAndStartedInvOrg");
         // Starts empty, so a missing or empty custom parameter still yields a filter, built over
         // an empty id list; note that setFilter replaces the main filter instead of adding to the
         // QFilter list as the other methods do.
         List<Long> createOrgIds = new ArrayList<>(10);
         if(StringUtils.isNotEmpty(pkSet)) {
         // 把 JSON串反序化为List<Long>
         createOrgIds = SerializationUtils.fromJsonString(pkSet, List.class);
         }
         // 有权限且已启用的库存组织
         showParameter.getListFilterParameter().setFilter(new QFilter("id", QCP.in, createOrgIds));    
    }
    /**
     * beforeF7Select事件
     * 仓库：仓库必须属于该组织
     * @param view
     *
     */
    public static void beforeF7Warehouse(ListShowParameter showParameter,String orgKey,boolean orgIsRequired,IFormView view) {
        //1.获得当前组织
        Object org = view.getModel().getValue(orgKey);
        //判断是否为必录字段
        if(!orgIsRequired&&orgIsNull(org)) {
            // An optional organisation that is null or has no rows leaves the warehouse list
            // unfiltered; a required but null organisation also adds nothing, because it matches
            // neither branch below.
            return;
        }
        
        //2.若是业务单元类型为独立库存组织
        if (org instanceof DynamicObject) {
            //2.1获得所有已启用的仓库
            Long[] allWhs=WarehouseHelper.getAllWarehouseIDs(Long.valueOf(((DynamicObject)org).getPkValue().toString()));
            
            //2.2将仓库加到过滤条件中去
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id",QCP.in,allWhs));
          //若是多个库存组织                  
        } else if(org instanceof DynamicObjectCollection) {
           //2.1获取所有的组织
            List<Object> listOrgId=new ArrayList<Object>();
            
            // Each row of a multi-select organisation field holds the chosen organisation's id in
            // fbasedataid_id, and all of them are passed together to
            // WarehouseHelper.getAllWarehouse.
            for (DynamicObject dynamicObject : (DynamicObjectCollection)org) {
                 listOrgId.add(dynamicObject.get("fbasedataid_id"));
                }
            
            //2.2获得所有的仓库
            List<Long> allWhs=WarehouseHelper.getAllWarehouse(listOrgId);         
            //2.3将仓库加到过滤条件中去
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id",QCP.in,allWhs));
         }     
        }
    
    /**
    * beforeF7Select事件
    * 仓位：所属仓库属于该组织
    * @param view
    *
    */
    public static void beforeF7Location(ListShowParameter showParameter,String orgKey,boolean orgIsRequired,IFormView view) {
        //定义qFilter用以过滤仓位，初始时为空，在后面赋值
        List<Long> qFilter = new ArrayList<>();
        // The warehouse field is handled as multi-select: its value is cast to a collection below
        // and each row's chosen warehouse is read.
        Object warehouseData=view.getModel().getValue("warehouse");
        List<QFilter> qFilters =showParameter.getListFilterParameter().getQFilters();
        // No warehouse value means no location filter is added at all.
        if(warehouseData==null) {
           return;
        }
        //2.遍历仓库分录
        DynamicObjectCollection warehouseCol=(DynamicObjectCollection)warehouseData;
        List<String> warehouseNumList=new ArrayList<>(10);
        for (DynamicObject warehouse : warehouseCol) {
           // Reads the property at index 1 of the row as the chosen warehouse; rows where it is
           // null are skipped.
           DynamicObject warehouseObj=warehouse.getDynamicObject(1);
           if(warehouseObj==null) {
               continue;
           }else {
               String warehouseNum=warehouseObj.getString("number");
               warehouseNumList.add(warehouseNum);
           }
        }
        // Warehouses are reloaded by number so that each one's location entry rows are available.
        QFilter warehouseFilter=new QFilter("number",QCP.in,warehouseNumList);
        DynamicObject[] warehouses=BusinessDataServiceHelper.load("bd_warehouse", "id,entryentity,entryentity.location", warehouseFilter.toArray());
        // If no warehouse matches the numbers, no location filter is added.
        if (warehouses == null || warehouses.length == 0) {
            return;
        } else {
            List<Long> warehouseList=new ArrayList<>();
            //获得当前组织
            Object org=view.getModel().getValue(orgKey);          
            //判断是否为必录字段
            if(!orgIsRequired&&orgIsNull(org)) {
                // Optional and empty organisation: allow every location of every selected
                // warehouse, with no organisation check.
                for (int i = 0; i < warehouses.length; i++) {
                    DynamicObject warehouse = warehouses[i];
                    //仓位分录
                    DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
                    List<Long> ids = getLocationIdList(locationCol);
                    qFilter.addAll(ids);
                }              
                qFilters.add(new QFilter("id", QCP.in, qFilter));
                return;
            } else {
                //当前组织为单个库存组织
                if (org instanceof DynamicObject) {
                    //2.1获得所有已启用的仓库
                    Long[] allWhs=WarehouseHelper.getAllWarehouseIDs(Long.valueOf(((DynamicObject)org).getPkValue().toString()));
                    
                    // Fixed-size list view over the array; only contains is used on it below.
                    warehouseList=Arrays.asList(allWhs);
                  //若是多个库存组织                  
                } else if(org instanceof DynamicObjectCollection) {
                   //2.1获取所有的组织
                    List<Object> listOrgId=new ArrayList<Object>();
                    
                    for (DynamicObject dynamicObject : (DynamicObjectCollection)org) {
                         listOrgId.add(dynamicObject.get("fbasedataid_id"));
                        }
                    
                    //2.2获得所有的仓库
                    warehouseList=WarehouseHelper.getAllWarehouse(listOrgId);   
                 }
            }    
             
           //仓库中的仓位
           for (int i = 0; i < warehouses.length; i++) {
                   DynamicObject warehouse = warehouses[i];
                   // Keeps only selected warehouses that are among the organisation's warehouses;
                   // if the organisation was neither a single object nor a collection,
                   // warehouseList stays empty and no location qualifies. Example: selected A and
                   // B, organisation warehouses A and C, so only A's locations are added.
                   if(warehouseList.contains(warehouse.getPkValue())) {
                       //仓位分录
                         DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
                         List<Long> ids = getLocationIdList(locationCol);
                         qFilter.addAll(ids);
                    }
                }
                // The filter is added even when no location id was collected.
                qFilters.add(new QFilter("id", QCP.in, qFilter));
                
       }
    }
    /**
     * Collects the primary key of the location on each entry row as a Long; a null or empty
     * collection gives an empty list.
     */
    private static List<Long> getLocationIdList(DynamicObjectCollection locationCol) {
        List<Long> ids = new ArrayList<>();
        if (locationCol != null && locationCol.size() != 0) {
        for (DynamicObject locDym : locationCol) {
            DynamicObject location = locDym.getDynamicObject("location");
            ids.add(Long.valueOf(location.getPkValue().toString()));
        }
        }
        return ids;
    }
    
    /**
    *beforeF7SelectAccountOwner事件
    * 账存所有者：库存组织相关联的核算组织的货主、创建货主和核算组织的法人组织
    * @param view
    *
    */
    public static void beforeF7AccountOwner(ListShowParameter showParameter,String orgKey,boolean orgIsRequired,IFormView view) {
       //存储id的List
       List<Object> list = new ArrayList<>(10);
       Object orgLogObject=view.getModel().getValue(orgKey);
       
       //判断是否为必录字段
       if(!orgIsRequired&&orgIsNull(orgLogObject)) {
           // With no organisation to go by, owners are gathered for every organisation listed in
           // the form's HasPermissionAndStartedInvOrg JSON parameter.
           String pkSet = (String) view.getFormShowParameter().getCustomParams().get("HasPermissionAndStartedInvOrg");
           List<Long> createOrgIds = SerializationUtils.fromJsonStringToList(pkSet, Long.class);
           
           for (Long orgId : createOrgIds) {
               list.addAll(OwnerHelper.getOwners(orgId));
               
               // A default owner of 0 counts as none and is not added.
               long defaultOwner = OwnerHelper.getDefaultOwner(orgId);
               if (defaultOwner != 0) {
                   list.add(defaultOwner);
               }
              // Each organisation's company is added as an owner candidate as well.
              Map<String,Object>map= OrgUnitServiceHelper.getCompanyByOrg(orgId, Boolean.FALSE, Boolean.TRUE);
              list.add(map.get("id"));  
           }
           // Unlike getDefaultOwner, this path neither checks for an empty candidate list nor sets
           // orgFuncId.
           showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", QCP.in, list));
           return;
       
       }   
       // A set organisation is handled by getDefaultOwner, which throws when no candidate is
       // found.
       getDefaultOwner(orgLogObject, list, showParameter);
    }
    /**
     * True for null or an empty collection; a single DynamicObject always counts as set.
     */
    public static boolean orgIsNull(Object org) {
        if(org==null||(org instanceof DynamicObjectCollection&&((DynamicObjectCollection)org).size()==0)) {
            return true;
        }
        return false;
    }
    /**
     * For a single organisation, or each row of a multi-select one, gathers the owners OwnerHelper
     * returns, the default owner when non-zero and the company id, then restricts the list to
     * those ids.
     */
    public static void getDefaultOwner(Object orgLogObject, List<Object> list,ListShowParameter showParameter) {
        if (orgLogObject instanceof DynamicObject) {
            long orgId = (long) ((DynamicObject) orgLogObject).getPkValue();
            // 获得库存组织相关联的核算组织的货主
            list = OwnerHelper.getOwners(orgId);
            // 获得默认货主
            long defaultOwner = OwnerHelper.getDefaultOwner(orgId);
            if (defaultOwner != 0) {
                list.add(defaultOwner);
            }
            addCompanyId(list, orgId);
        } else if (orgLogObject instanceof DynamicObjectCollection) {
            for (DynamicObject dynamicObject : (DynamicObjectCollection) orgLogObject) {
                // 库存组织Id
                long orgId = dynamicObject.getLong("fbasedataid_id");
                list.addAll(OwnerHelper.getOwners(orgId));
                // 获得默认货主id
                long defaultOwner = OwnerHelper.getDefaultOwner(orgId);
                if (defaultOwner != 0L) {
                    list.add(defaultOwner);
                }
                addCompanyId(list, orgId);
            }
        }
        // 如果组织没有相关联的核算组织，提示信息，并不弹出货主过滤界面
        if (list.size() == 0) {
            // Logs and then throws, so the owner list does not open and the user sees the
            // localized message.
            log.info("该库存组织没有相关联的核算组织，请联系管理员处理。");
            throw new KDBizException(ResManager.loadKDString("该库存组织没有相关联的核算组织，请联系管理员处理。", "BeforeSelectF7Helper_0",
                    "scmc-mobim-form", new Object[0]));
        }
        showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", QCP.in, list));
        // The opened list receives orgFuncId with the value "10" as a custom parameter.
        showParameter.setCustomParam("orgFuncId", "10");
    }

    /**
     * Adds the org's company id to the owner candidates, only when the org has one, so an org with
     * no owner and no company ends in the callers' error.
     */
    public static void addCompanyId(List<Object> list, long orgId) {
        Map<String, Object> company = OrgUnitServiceHelper.getCompanyByOrg(orgId, Boolean.FALSE, Boolean.TRUE);
        Object companyId = company == null ? null : company.get("id");
        if (companyId != null) {
            list.add(companyId);
        }
    }
}
