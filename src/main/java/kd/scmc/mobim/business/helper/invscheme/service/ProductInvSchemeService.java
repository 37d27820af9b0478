/*
 * Service for product-inbound bills, with the inbound and outbound sides sharing one owner and one
 * keeper resolver. For "bos_org", the owner is the first id from getOwnerList of the header "org",
 * fetched by query. The keeper for "bos_org" is the header org object. "bd_customer" yields the
 * header "customer" value only when it is a DynamicObject, and other types give null.
 */
package kd.scmc.mobim.business.helper.invscheme.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 缺省库存管理方案所有者保管者取值产品入库单服务实现类
 * 
 *
 */
public class ProductInvSchemeService extends AbstractSchemeService {


    public ProductInvSchemeService(DynamicObject bill) {
        super(bill);
    }


    @Override
    public DynamicObject getDefaultOwner(String ownerType, DynamicObject entry) {
        return getDefaultOwner(ownerType);
    }


    @Override
    public DynamicObject getDefaultKeeper(String keeperType, DynamicObject entry) {
        return getDefaultKeeper(keeperType);
    }


    @Override
    public DynamicObject getDefaultOutOwner(String outOwnerType, DynamicObject entry) {
        return getDefaultOwner(outOwnerType);
    }


    @Override
    public DynamicObject getDefaultOutKeeper(String outKeeperType, DynamicObject entry) {
        return getDefaultKeeper(outKeeperType);
    }
    
    
    private DynamicObject getDefaultKeeper(String keeperType) {
        DynamicObject keeper = null;
        if(StringUtils.isEmpty(keeperType)) {
            return null;
        }
        DynamicObject orgDyc = (DynamicObject)this.getValue("org");
        // 根据带出来的保管者类型，行取值 
        if("bos_org".equals(keeperType) && orgDyc != null) { //库存组织
            keeper = orgDyc;
        }else if("bd_customer".equals(keeperType)){ //客户
            Object customer = getValue("customer");
        	// instanceof is false for null or any other type, so such values give null instead of
        	// a failed cast.
        	if(customer instanceof DynamicObject) {
        		keeper = (DynamicObject)customer;
        	}
        }  
        return keeper;
    }
    
    
    private DynamicObject getDefaultOwner(String ownerType){
        DynamicObject owner = null;
        if(StringUtils.isEmpty(ownerType)) {
            return null;
        }
        // 根据带出来的所有者类型，行取值
        if("bos_org".equals(ownerType)) { //库存组织
            DynamicObject orgDyc = (DynamicObject)this.getValue("org");
            List<Object> ownerCache = this.getOwnerList(orgDyc);
            // No org, or an org with no owners and no settlement company, leaves the owner null.
            if(!ownerCache.isEmpty()){
                Object ownerId = ownerCache.get(0);
                QFilter filter = new QFilter("id", "=", ownerId);
                // Only "id" and "name" are selected, so the returned object carries just those two
                // fields rather than a full org record.
                owner = QueryServiceHelper.queryOne("bos_org", "id,name", filter.toArray());
            }
        }else if("bd_customer".equals(ownerType)){ //客户
            Object ownerObj = getValue("customer");
            if(ownerObj instanceof DynamicObject) {
                owner = (DynamicObject)ownerObj;        
            }
        }
        return owner;
    }

}
