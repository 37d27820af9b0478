/*
 * Field, control and state keys for the mobile count bill. They cover book, adjust, gain, loss and
 * check quantities, with unit keys for all five and flex-field keys for adjust, gain and loss.
 * They also cover inventory type, status, owner and keeper fields, loss-entry fields, the gain and
 * loss detail entries, and button, operation and row-deletion keys.
 */
package kd.scmc.mobim.common.consts;

/**
 * INV_STATUS has the same value as the invstatus key that SpeechRecognitionHelper reads from its
 * params map.
 */
public class CountBillConst {
    /** 类型属性下拉组合标识 */
    public final static String FILTER_COUNT_TYPE_FIELD = "counttypefield";

    /**盘点类型*/
    public final static String COUNT_TYPE = "counttype";

    /**账面数量*/
    public final static String QTY_ACC = "qtyacc";

    /**调整数量*/
    public final static String ADJUST_QTY = "adjustqty";

    /**盘盈数量*/
    public final static String GAIN_QTY = "gainqty";

    /**盘点复核数量*/
    public final static String CHECK_QTY = "checkqty";

    /**盘点复核人*/
    public final static String CHECKER = "checker";

    /**是否开启复核*/
    public final static String ENABLE_CHECK = "enablecheck";

    /**盘亏数量*/
    public final static String LOSS_QTY = "lossqty";

    /**库存类型*/
    public final static String INV_TYPE = "invtype";

    /**库存状态*/
    public final static String INV_STATUS = "invstatus";

    /**货主类型*/
    public final static String OWNER_TYPE = "ownertype";

    /**货主*/
    public final static String OWNER = "owner";

    /**保管者类型*/
    public final static String KEEPER_TYPE = "keepertype";

    /**保管者*/
    public final static String KEEPER = "keeper";

    /* 账面数量单位 */
    public final static String QTY_ACC_UNIT = "qtyaccunit";

    /* 调整数量单位 */
    public final static String ADJUST_QTY_UNIT = "adjustqtyunit";

    /* 盘盈数量单位 */
    public final static String GAIN_QTY_UNIT = "gainqtyunit";

    /* 盘亏数量单位 */
    public final static String LOSS_QTY_UNIT = "lossqtyunit";

    /* 复核数量单位 */
    public final static String CHECK_QTY_UNIT = "checkqtyunit";

    /* 调整数量弹性域 */
    public final static String ADJUST_QTY_FLEX = "adjustqtyflex";

    /* 盘盈数量弹性域 */
    public final static String GAIN_QTY_FLEX = "gainqtyflex";

    /* 盘亏数量弹性域 */
    public final static String LOSS_QTY_FLEX = "lossqtyflex";

    /* 盘盈盘亏明细 */
    public final static String  PROFIT_LOSS_DETAILS = "profitlossdetails";

    /**删除按钮的key */
    public final static String DELETE_BTN = "deletebtn";

    /**判断是否是新增操作key */
    public final static String IS_ADD = "isAdd";

    /**扫码按钮的key */
    public final static String SCAN_BTN = "scanbtn";

    /**盘损物料 */
    public final static String LOSS_MATERIAL = "lossmaterial";

    /**盘损单位 */
    public final static String LOSS_UNIT = "lossunit";

    /**盘损仓库 */
    public final static String LOSS_WAREHOUSE = "losswarehouse";

    /**盘损仓位 */
    public final static String LOSS_LOCATION = "losslocation";

    /**盘盈明细 */
    public final static String PROFIT_ENTRY_ENTITY = "profitentryentity";

    /**盘亏明细 */
    public final static String LOSS_ENTRY_ENTITY = "lossentryentity";

    /**编辑操作key */
    public final static String EDIT_OP = "editop";

    /**记录被删除行的标记 */
    public final static String DEL_SEQ = "delSeq";
}
