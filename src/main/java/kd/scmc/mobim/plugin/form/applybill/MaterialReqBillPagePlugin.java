package kd.scmc.mobim.plugin.form.applybill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * 物料需求申请单据界面,移动端必须实现的接口<br>
 * （<b>根据标签和分录使用不一样的界面配置，这里保留扩展，默认每个分录使用同一个界面配置</b>）
 *
 **/
public interface MaterialReqBillPagePlugin extends IMobPagePlugin {
    /**
     * 获取单据查看界面标识
     *
     * @return 单据查看界面标识
     */
    default String getBillViewFormKey() {
        return "mobim_materialreqbillview";
    }

    /**
     * 获取单据编辑界面标识
     *
     * @return 单据编辑界面标识
     */
    default String getBillEditFormKey() {
        return "mobim_materialreqbilledit";
    }

    /**
     * 获取分录查看界面标识
     *
     * @param entryKey 分录实体key
     * @return 分录查看界面标识key
     */
    default String getEntryViewFormKey(String entryKey) {
        // entryKey is not used here, so every entry opens the same view form. The edit form below
        // works the same way.
        return "mobim_masterreqentryview";
    }

    /**
     * 获取分录编辑界面标识
     *
     * @param entryKey 分录实体key
     * @return 分录编辑界面标识key
     */
    default String getEntryEditFormKey(String entryKey) {
        return "mobim_masterreqentryedit";
    }
}
