/*
 * Fills inventory-scheme defaults into one bill entry row. initEntryValue copies the owner and
 * keeper type strings and picks a default inventory status and type for the inbound and the
 * outbound side. Each side is filled only when the scheme's matching update flag is on.
 * setDefaultOwnerAndKeeper then reads those type strings back from the row and asks an
 * InvSchemeService, chosen by the bill's form name, for the owner and keeper objects, so it
 * depends on initEntryValue having run first. Three form ids are handled apart: a type already
 * empty on their rows stays empty.
 */
package kd.scmc.mobim.business.helper.invscheme;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.mobim.business.helper.invscheme.service.InvSchemeService;
import kd.scmc.mobim.business.helper.invscheme.service.InvSchemeServiceFactory;

import org.apache.commons.lang3.StringUtils;

public class InvSchemeHelper {

    /**
     * Form ids whose rows take their type strings through setSpacialValue instead of a direct
     * copy; checkInBills matches them exactly and case-sensitively.
     */
    protected static final String[] specialBill = {"im_mdc_mftmanuinbill","im_mdc_mftreturnbill","im_mdc_omcmplinbill"};

    /**
     * 反写单据body单据体默认信息
     *
     * @param bill     创建单据时的单据对象 DynamicObject
     * @param entry    创建单据时的下游单据体对象 DynamicObject
     * @param invScheme 存货管理方案对象 DynamicObject
     */
    public static void initEntryValue(DynamicObject bill, DynamicObject entry, DynamicObject invScheme) {
        // With no scheme the row is left as it is, not cleared.
        if(invScheme == null){
            return;
        }
        
        // When a flag is off, all four values for that side stay null and are written as null
        // below, clearing whatever the row held.
        boolean isInUpdate = invScheme.getBoolean("isinupdate");
        boolean isOutUpdate = invScheme.getBoolean("isoutupdate");

        String ownerType = null;
        String keeperType = null;
        DynamicObject invStatus = null;
        DynamicObject invType = null;

        if (isInUpdate) {
            ownerType = invScheme.getString("ownertype");
            keeperType = invScheme.getString("keepertype");
            invStatus = getDefaultInvStatus(invScheme);
            invType = getDefaultInvType(invScheme);
        }

        String outOwnerType = null;
        String outKeeperType = null;
        DynamicObject outInvStatus = null;
        DynamicObject outInvType = null;

        if (isOutUpdate) {
            outOwnerType = invScheme.getString("outownertype");
            outKeeperType = invScheme.getString("outkeepertype");
            outInvStatus = getDefaultOutInvStatus(invScheme);
            outInvType = getDefaultOutInvType(invScheme);
        }

        // For the special forms the type strings come from setSpacialValue, which reads them from
        // the scheme whatever the isinupdate and isoutupdate flags say.
        String formId = bill.getDataEntityType().getName();
        if(checkInBills(formId)){
            setSpacialValue(entry, invScheme);
        }else{
            entry.set("ownertype", ownerType);
            entry.set("keepertype", keeperType);
            entry.set("outownertype", outOwnerType);
            entry.set("outkeepertype", outKeeperType);
        }

        // Status and type are written for every form, the special ones included, so a side whose
        // flag is off gets null here.
        entry.set("invstatus", invStatus);
        entry.set("invtype", invType);
        entry.set("outinvstatus", outInvStatus);
        entry.set("outinvtype", outInvType);

    }
    
    /**
     * 根据单据体上的所有者、保管者类型设置默认的所有者和保管者
     *
     * @param service  取值服务，为空时按单据创建
     * @param bill     单据对象 DynamicObject
     * @param entry    单据体对象 DynamicObject
     */
    public static void setDefaultOwnerAndKeeper(InvSchemeService service,DynamicObject bill, DynamicObject entry) {
    	// A null service is replaced by one built from the bill's form name. Forms the factory
    	// does not map give null, and then none of the four fields is touched.
    	if(service == null) {
    		service = InvSchemeServiceFactory.getService(bill);
    	}
    	
    	if(service != null) {
    		// Each of the four fields is always rewritten: an empty type string gives null without
    		// calling the service, so an owner or keeper left from an earlier type is cleared.
    		String outKeeperType = entry.getString("outkeepertype");
            DynamicObject defaultOutKeeper = null;
            if(!StringUtils.isEmpty(outKeeperType)) {
            	defaultOutKeeper = service.getDefaultOutKeeper(outKeeperType, entry);
            }
            entry.set("outkeeper", defaultOutKeeper);
            
            String outOwnerType = entry.getString("outownertype");
            DynamicObject defaultOutOwner = null;
            if(!StringUtils.isEmpty(outOwnerType)) {
            	defaultOutOwner = service.getDefaultOutOwner(outOwnerType, entry);
            }
            entry.set("outowner", defaultOutOwner);
            
            String keeperType = entry.getString("keepertype");
            DynamicObject defaultKeeper = null;
            if(!StringUtils.isEmpty(keeperType)) {
            	defaultKeeper = service.getDefaultKeeper(keeperType, entry);
            }
            entry.set("keeper", defaultKeeper);
            
            String ownerType = entry.getString("ownertype");
            DynamicObject defaultOwner = null;
            if(!StringUtils.isEmpty(ownerType)) {
            	defaultOwner = service.getDefaultOwner(ownerType, entry);
            }
            entry.set("owner", defaultOwner);
    	}	
    }

    private static boolean checkInBills(String formId){
        // A null formId never matches, because StringUtils.equals(null, non-null) is false.
        for(int i=0; i<specialBill.length; i++){
            if(StringUtils.equals(formId,specialBill[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取调出库存类型基础资料
     *
     * @param invScheme 设置单据对象 DynamicObject
     * @return 库存类型基础资料 DynamicObject
     */
    public static DynamicObject getDefaultOutInvType(DynamicObject invScheme) {
        return getDefaultInvTypeOrStatus(invScheme, "outinvtypeentry", "outinvtypeisdefault", "outinvtype");
    }

    /**
     * 获取调出库存状态
     *
     * @param invScheme 设置单据对象 DynamicObject
     * @return 库存状态 DynamicObject
     */
    public static DynamicObject getDefaultOutInvStatus(DynamicObject invScheme) {
        return getDefaultInvTypeOrStatus(invScheme, "outinvstatusentry", "outinvstatusisdefault", "outinvstatus");
    }

    /**
     * 获取调入库存状态
     *
     * @param invScheme 设置单据对象 DynamicObject
     * @return 库存状态 DynamicObject
     */
    public static DynamicObject getDefaultInvStatus(DynamicObject invScheme) {
        return getDefaultInvTypeOrStatus(invScheme, "invstatusentry", "invstatusisdefault", "invstatus");
    }

    /**
     * 获取调入库存类型基础资料
     *
     * @param invScheme 设置单据对象 DynamicObject
     * @return 库存类型基础资料 DynamicObject
     */
    public static DynamicObject getDefaultInvType(DynamicObject invScheme) {
        return getDefaultInvTypeOrStatus(invScheme, "invtypeentry", "invtypeisdefault", "invtype");
    }

    /**
     * 获取默认的库存状态或者库存类型基础资料，无默认行时取第一行
     *
     * @param invScheme          设置单据对象 DynamicObject
     * @param invTypeOrStatusEntry  单据状态子分录 String
     * @param invTypeOrStatusIsDefault 是否默认 String
     * @param invTypeOrStatus       值 String
     * @return 库存状态或者库存类型基础资料 DynamicObject
     */
    private static DynamicObject getDefaultInvTypeOrStatus(DynamicObject invScheme, String invTypeOrStatusEntry,
                                               String invTypeOrStatusIsDefault, String invTypeOrStatus) {
        // Returns the reference of the first row whose default flag is true, or else the first
        // row's reference; a missing or empty collection gives null. Example: rows A(false),
        // B(true), C(true) give B, and rows A(false), B(false) give A. If the flagged row's
        // reference is null, the first row's reference is used as well.
        DynamicObjectCollection entries = invScheme.getDynamicObjectCollection(invTypeOrStatusEntry);
        DynamicObject defaultInvTypeOrStatus = null;
        if (entries != null && !entries.isEmpty()) {
            for (DynamicObject entry : entries) {
                if(entry.getBoolean(invTypeOrStatusIsDefault)){
                    defaultInvTypeOrStatus = entry.getDynamicObject(invTypeOrStatus);
                    break;
                }
            }
            if (defaultInvTypeOrStatus == null) {
                defaultInvTypeOrStatus = entries.get(0).getDynamicObject(invTypeOrStatus);
            }
            return defaultInvTypeOrStatus;
        } else {
            return defaultInvTypeOrStatus;
        }
    }

    private static void setSpacialValue(DynamicObject entry, DynamicObject invScheme){
        // Each type from the scheme is kept only if the row's current value is not the empty
        // string. Example: row ownertype "" with scheme "bos_org" stays "", while row
        // "bd_customer" with scheme "bos_org" becomes "bos_org".
        String ownerType = invScheme.getString("ownertype");
        String keeperType = invScheme.getString("keepertype");
        //分录上原值为空时保持为空
        ownerType = change2Null(entry,"ownertype",ownerType);
        keeperType = change2Null(entry,"keepertype",keeperType);
        String outOwnerType = invScheme.getString("outownertype");
        String outKeeperType = invScheme.getString("outkeepertype");
        //分录上原值为空时保持为空
        outOwnerType = change2Null(entry,"outownertype",outOwnerType);
        outKeeperType = change2Null(entry,"outkeepertype",outKeeperType);

        entry.set("ownertype", ownerType);
        entry.set("keepertype", keeperType);
        entry.set("outownertype", outOwnerType);
        entry.set("outkeepertype", outKeeperType);
    }

    private static String change2Null(DynamicObject entry, String string, String type) {
        // Only an exact empty string triggers this; a null from getString does not equal "", so
        // the scheme value is used then.
        if("".equals(entry.getString(string))){
            type = "";
        }
        return type;
    }
    

}
