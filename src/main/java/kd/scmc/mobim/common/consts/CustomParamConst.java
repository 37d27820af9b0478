package kd.scmc.mobim.common.consts;

/**
 * 表单自定义参数
 *
 */
public class CustomParamConst {

    /** 通过下推单据打开的新单的实体 */
    public static final String ENTITY_NUM_NEW = "entityNumNew";
    /** 通过下推单据打开的列表的实体 */
    public static final String ENTITY_NUM_LIST = "entityNumList";
    /** 单据编号 */
    public static final String BILL_NO = "billno";
    /** 单据组织编号 */
    public static final String ORG_BILL_NO = "orgBillNo";
    /** 所选组织 */
    public static final String ORG_ID = "orgid";
    /**rescan 重新扫描*/
    public static final String RESCAN = "rescan";
}
