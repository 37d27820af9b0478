/*
 * Form keys for the mobile adjustment bill's views: main bill view, edit and new, entry cell view
 * and edit, sub-bill view and edit, and sub-entry view and edit, plus the serial-number control
 * field key.
 */
package kd.scmc.mobim.common.consts;

/**
 * Holds static constants only, with no state.
 */
public class AdjustBillConst {
    /** 移动调整单主表单只读视图标记 */
    public final static String MOBIM_ADJUST_BILL_VIEW = "mobim_adjustbillview";
    /** 移动调整单主表单编辑视图标记 */
    public final static String MOBIM_ADJUST_BILL_EDIT = "mobim_adjustbilledit";
    /** 移动调整单主表单新建视图标记 */
    public final static String MOBIM_ADJUST_BILL_NEW = "mobim_adjustbillnew";
    /** 移动调整单细单据体单元格单只读视图标记 */
    public final static String MOBIM_ADJUST_ENTRY_VIEW = "mobim_adjustentryview";
    /** 移动调整单细单据体单元格单编辑视图标记 */
    public final static String MOBIM_ADJUST_ENTRY_EDIT = "mobim_adjustentryedit";
    /** 移动调整单子单只读单视图标记 */
    public final static String MOBIM_ADJUST_BILL_SUB_VIEW = "mobim_adjustbillsubview";
    /** 移动调整单子单编辑单视图标记 */
    public final static String MOBIM_ADJUST_BILL_SUB_EDIT = "mobim_adjustbillsubedit";
    /** 移动调整单子单据体单元格单只读视图标记 */
    public final static String MOBIM_ADJUST_ENTRY_SUB_VIEW = "mobim_adjustentrysubview";
    /** 移动调整单子单据体单元格单编辑视图标记 */
    public final static String MOBIM_ADJUST_ENTRY_SUB_EDIT = "mobim_adjustentrysubedit";
    /** 序列号控制 */
    public final static String ENABLESERIAL = "enableserial";


}
