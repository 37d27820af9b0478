/*
 * Decides whether the bill cached for a form was produced by a push from another bill, and locks
 * or unlocks the given controls on that basis. A bill counts as pushed when the first row of its
 * entry carries link records. The two form ids listed in noInvScheme always count as not pushed.
 */
package kd.scmc.mobim.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

/**
 * <pre>  
 * botp下推工具类，封装了所有一下推工具类的方法
 * 
 * </pre>  
 */
public class BotpUtils  {
    
    /**
     * 判断是否是botp下推单据字段设置是否可修改
     * @param view 当前表单页面
     * @param pcEntityKey pc对应的业务单据实体key
     * @return
     */
    public static boolean isDrawByBotp(IFormView view,String pcEntityKey) 
    {
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(view, pcEntityKey);
        // These form ids return false before the entry collection is read.
        if (noInvScheme(pcEntityKey)) {
            return false;
        }
        DynamicObjectCollection entry = bill.getDynamicObjectCollection("billentry");
        boolean isBotpDraw = false;
        // Only the first row's link collection is checked, and an empty entry yields false.
        if (!entry.isEmpty()) {
            String entryLinkName = "billentry_lk";
            // For this form id the link records sit in a collection with a different name, so the
            // default link name is replaced.
            if ("im_transinbill".equals(pcEntityKey)) { // 待调入单为(invbillentry)
                entryLinkName = "invbillentry_lk";
            }
            DynamicObjectCollection linkColl = entry.get(0).getDynamicObjectCollection(entryLinkName);
            isBotpDraw = (linkColl != null && !linkColl.isEmpty());
        }
        return isBotpDraw;
    }
    
    /**
     * 设置是否是botp下推单据字段设置是否可修改
     * @param view 当前表单页面
     * @param storageView 前置表单页面
     * @param pcEntityKey pc对应的业务单据实体key
     * @param keys 待处理控件key
     */
    public static void setEnableByBotp(IFormView view,IFormView storageView, String pcEntityKey, String...keys) {
        // The check reads the bill cached for the preceding view, not for the view whose controls
        // are changed.
        boolean isDraw = isDrawByBotp(storageView, pcEntityKey);
        // Controls are enabled first, so a bill that was not pushed always ends with them
        // editable, even if an earlier call disabled them.
        view.setEnable(true, keys);
        if (isDraw) {
            view.setEnable(false, keys);
        }
    }
    
    /**
     * 是否没有库存维度（没有库存维度的有初始化单和货位调整单）
     * @param formId
     * @return
     */
    private static boolean noInvScheme(String formId)
    {
        return "im_initbill".equalsIgnoreCase(formId)
                || "im_locationtransfer".equalsIgnoreCase(formId);
    }
    
}
