/*
 * String keys for the mobile inventory home page and the pages it opens. They cover form ids, view
 * identifiers for viewing or creating each kind of bill, counter and flex-panel keys, callback
 * names and parameter keys. MOBIM_INV_QUERY is used by SpeechRecognitionHelper as the form
 * parameter of the real-time inventory URL. The class holds static constants only.
 */
package kd.scmc.mobim.common.consts;

/**
 * Many bills have a pair of keys, one ending in _view and one ending in _new. The submitted-count
 * keys for purchase receipt, purchase in and sale out each have a matching *_FLEX key.
 * MOBIM_ADJUSTBILLLNEW has the same value as AdjustBillConst.MOBIM_ADJUST_BILL_NEW, and RESCAN has
 * the same value as CustomParamConst.RESCAN. Code that compares a key from one class with the
 * other relies on these values staying equal.
 */
public class AppHomeConst {
    /** 采购入库单视图标识 */
    public static final String HOME_PUR_IN_BILL = "mobim_purinbill";

	/** 采购收货单视图标识 */
    public static final String HOME_PUR_REC_PUR_IN_ADD = "purrec_purin_add";
    
	/** 即时库存列表mobim_invquery */
	public static final String MOBIM_INV_QUERY = "mobim_invquery";

    /** 采购订单引入采购入库单视图标识 */
    public static final String HOME_PUR_ORDER_PUR_IN_BILL_ADD = "purorder_purinbill_add";

    /** 完工入库单列表视图标识 */
    public static final String MOBIM_MDC_MFTMANUINLIST = "mobim_mdc_mftmanuinlist";
   /** 生产备料出库列表视图标识 */
    public static final String MOBIM_PRODUCEPICKOUT = "mobim_producepickout";
    /** 完工入库单新单视图标识 */
    public static final String MOBIM_MDC_MFTMANUINBILL = "mobim_mdc_mftmanuinbill";

    /** 完工入库选单界面标识 */
    public static final String MOBIM_MDC_MFTMANUINADD = "mobim_mdc_mftmanuinadd";

    /** 领料申请列表投放工单转化子单据 */
    public static final String MOBIM_MATERIALREQBILLBOTP = "mobim_materialreqbillbotp";

    /** 借库申请列表投放调拨申请单转化子单据 */
    public static final String MOBIM_TRANSAPPLYBILLBOTP = "mobim_transapplybillbotp";

    /** 发货通知单转销售出库选单界面标识 */
    public static final String MOBIM_DELIVER_NOTICE_TO_SALOUT_BOTP = "mobim_delivertosaloutbotp";

    /** 扫描备料出库 */
    public static final String MOBIM_SCANPICKOUT = "mobim_scanpickout";

    /** 调拨出库选单 */
    public static final String MOBIM_TRANSOUTBILLBOTP = "mobim_transoutbillbotp";

    /** 调拨入库选单转入库 */
    public static final String MOBIM_TRANSINBILLBOTP = "mobim_transinbillbotp";

    /** 调整单 */
    public static final String MOBIM_ADJUSTBILLL = "mobim_adjustbilll";

    /** 调整单新增 */
    public static final String MOBIM_ADJUSTBILLLNEW = "mobim_adjustbillnew";

    /** 组织*/
    public static final String HOME_ORG = "org";

    /** 单据日期*/
    public static final String TO_DO_BIZ_KEY = "todoDate";

    /** 销售出库单*/
    public static final String HOME_SALE_OUT_ORDER = "out_order_list";

    /** 销售出库单查看视图标识 */
    public static final String SALEOUTBILL_VIEW = "saleoutbill_view";

    /** 销售出库单新增视图标识 */
    public static final String SALEOUTBILL_NEW = "saleoutbill_new";

    /** 采购入库单查看视图标识 */
    public static final String PURINBILL_VIEW = "purinbill_view";

    /** 采购收货单查看视图标识 */
    public static final String PURRECBILL_VIEW = "purrecbill_view";

    /** 采购入库单新增视图标识 */
    public static final String PURINBILL_NEW = "purinbill_new";

    /** 采购收货单新增视图标识 */
    public static final String PURRECBILL_NEW = "purrecbill_new";

    /** 领料申请单查看视图标识 */
    public static final String MATERIAL_REQ_BILL_VIEW = "materialreqbill_view";
    /** 调拨申请单查看视图标识 */
    public static final String TRANSAPPLY_BILL_VIEW = "transapplybill_view";
    /** 调拨申请单新增视图标识 */
    public static final String TRANSAPPLY_BILL_NEW = "transapplybill_new";
    /** 其它出库单查看视图标识 */
    public static final String OTHEROUTBILL_VIEW = "otheroutbill_view";
    /** 其它入库单查看视图标识 */
    public static final String OTHERINBILL_VIEW = "otherinbill_view";
    /** 产品入库单查看视图标识 */
    public static final String PROINBILL_VIEW = "proinbill_view";

    /** 领料出库单查看视图标识 */
    public static final String MATERIALREQOUT_VIEW = "materialreqoutbill_view";
    /** 领料出库单新增视图标识 */
    public static final String MATERIALREQOUT_NEW = "materialreqoutbill_new";

    /** 调拨单查看视图标识 */
    public static final String TRANSDIRBILL_VIEW = "transdirbill_view";
    /** 调拨出库单查看视图标识 */
    public static final String TRANSOUTBILL_VIEW = "transoutbill_view";
    /** 调拨出库单新增视图标识 */
    public static final String TRANSOUTBILL_NEW = "transoutbill_new";
    /** 调拨入库单查看视图标识 */
    public static final String TRANSINBILL_VIEW = "transinbill_view";
    /** 调拨入库单新增视图标识 */
    public static final String TRANSINBILL_NEW = "transinbill_new";
    /** 仓位调整单查看视图标识 */
    public static final String LOCATIONTRANS_VIEW = "locationtrans_view";
    /** 仓位调整单新增视图标识 */
    public static final String LOCATIONTRANS_NEW = "locationtrans_new";

    /** 库存台账查看视图标识 */
    public static final String INVACCREPORT_VIEW = "invaccreport_view";
    /** 云机器人查看视图标识 */
    public static final String YUNROBOT_VIEW = "yunrobot_view";

    //生产
    /** 生产入库查看视图标识 */
    public static final String MANUFACTUREINMENU_VIEW = "manufactureinmenu_view";

    /** 生产入库新增视图标识 */
    public static final String MANUFACTUREINMENU_NEW = "manufactureinmenu_new";

    /** 生产领料查看视图标识 */
    public static final String PRODUCEPICK_VIEW = "producepick_view";

    /** 生产工单查看视图标识 */
    public static final String MFTORDER_VIEW = "mftorder_view";

    /** 调整单查看视图标识 */
    public static final String ADJUST_BILL_VIEW = "adjustbill_view";

    /** 调整单新增视图标识 */
    public static final String ADJUST_BILL_NEW = "adjustbill_new";

    /** 库龄报告 */
    public static final String INV_AGE_REPORT_VIEW = "invagereport_view";

    /** 盘点单 */
    public static final String COUNT_BILL_VIEW = "countbill_view";

    /** 重新扫描 */
    public static final String RESCAN = "rescan";

    /** 扫码弹框标识 */
    public static final String MOBIM_SCANBAR_PROMPT_BOX = "mobim_scanbar_prompt_box";

    /** 已提交采购收货单数量 */
    public static final String SUBMIT_PUR_REC_COUNT = "submitpurreccount";

    /** 已提交采购入库单数量 */
    public static final String SUBMIT_PUR_IN_COUNT = "submitpurincount";

    /** 已提交销售出库单数量 */
    public static final String SUBMIT_SALE_OUT_COUNT = "submitsaleoutcount";

    /** 采购收货单 forflex*/
    public static final String SUBMIT_PURREC_FLEX = "submitpurrecflex";

    /** 采购入库单 forflex*/
    public static final String SUBMIT_PURIN_FLEX = "submitpurinflex";

    /** 销售出库单 forflex*/
    public static final String SUBMIT_SALEOUT_FLEX = "submitsaleoutflex";

    /** 库龄报告-表格 forflex*/
    public static final String MATERIAL_AGE_REPORT_FLEX = "materialagereportflex";

    /** 库龄报告-图表 forflex*/
    public static final String MATERIAL_AGE_BAR_CHART = "materialagebarchart";

    /** 库龄报告-分析报告标识 */
    public static final String SCHEME_NAME = "schemename";

    /** 链接到库龄报告 */
    public static final String LINK_TO_AGE_REPORT = "linktoagereport";

    /** 库龄报告表单id */
    public static final String MOBIM_INV_AGE_REPORT = "mobim_invagereport";

    /** 调拨申请单列表 */
    public static final String MOBIM_TRANSAPPLY = "mobim_transapply";
    /** 数据集合id */
    public static final String DATASET_ID = "datasetid";

    /**（移动行业）盘点单 mobim_countbill*/
    public static final String MOBIM_COUNTBILL = "mobim_countbill";
    //扫码标识
    public static final String SCAN = "scan";
    /**
     * Has the same value as CountScanContentConst.SCAN_KEY. Changing only one of them makes the
     * two differ.
     */
    public static final String SCAN_KEY = "scan_key";
    //扫码回调操作
    public static final String CLICK_SCAN_CALLBACK = "clickScanCallBack";

    //仓位调整跳转到新增界面标识
    public static final String LOCATION_TRANSFER_BILL_NEW = "mobim_locationtransnew";

    //扫码采购收货单和采购入库单
    public static final String SCAN_PURREC_PURIN = "scan_purrec_purin";

    //调拨申请转直接调拨选单
    public static final String MOBIM_TRANSAPPLYTODIRBOTP = "mobim_transapplytodirbotp";

    //链接到生产计划
    public static final String LINK_TO_RFMFLEX = "linktorfmflex";
    //修改
    public static final String MODIFY = "modify";
    //查看单据
    public static final String VIEW_BILL = "viewbill";

    // 用户所在部门
    public static final String USER_ORG_UNIT = "userOrgUnit";


}
