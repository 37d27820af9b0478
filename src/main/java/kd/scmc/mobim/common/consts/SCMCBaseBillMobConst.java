/*
 * Shared field and entity keys for mobile bill pages. They cover header fields, entry line fields,
 * single-letter status codes and keys that carry entries queued for deletion. Several values
 * repeat across keys: ENABLE_STATUS is the text "1", and the two bill status codes are "A" and
 * "C".
 */
package kd.scmc.mobim.common.consts;

/**
 * parent bill mob const
 *
 */
public class SCMCBaseBillMobConst {

    /**
     * Header field keys for id, number, name and the search field searchap.
     */
    public static final String ID = "id";

    public static final String NUMBER = "number";

    public static final String NAME = "name";

    public static final String SEARCHAP = "searchap";

    /**
     * ORG is the field key "org", while ORG_ID is the separate camel-case key "orgId".
     */
    public static final String ORG = "org";
    /**
     * orgId
     */
    public static final String ORG_ID = "orgId";

    /**
     * A status key kept apart from BILL_STATUS, whose field takes the letter codes further down.
     */
    public static final String STATUS = "status";
    /**
     * billStatus
     */
    public static final String BILL_STATUS = "billstatus";

    /**
     * Key of the enable field. ENABLE_STATUS holds the string "1", so compare it as text, not as a
     * number.
     */
    public static final String ENABLE = "enable";
    /**
     * 启用状态
     */
    public static final String ENABLE_STATUS = "1";

    public static final String CREATOR = "creator";

    public static final String MODIFY_TIME = "modifytime";

    /**
     * Two different entry entity keys. Use the one that matches the bill's entry name.
     */
    public static final String ENTRY_ENTITY = "entryentity";
    public static final String BILL_ENTRY = "billentry";
    
    public static final String MATERIAL = "material";
    
    /**
     * 辅助属性
     */
    public static final String AUXPTY = "auxpty";
    
    /**
     * Keys for the master id and the model number fields.
     */
    public static final String MASTER_ID = "masterid";
    
    public static final String MODEL_NUM = "modelnum";
    
    /**
     * 批号
     */
    public static final String LOT_NUMBER = "lotnumber";
    
    /**
     * Entry line field keys for units, warehouse, quantity, location and bill number.
     */
    public static final String BASE_UNIT = "baseunit";
    public static final String UNIT_2ND = "unit2nd";
    public static final String WAREHOUSE = "warehouse";
    public static final String UNIT = "unit";
    public static final String QTY = "qty";
    public static final String LOCATION = "location";
    public static final String BILL_NO = "billno";
    /**
     * Bill status codes are single letters, "A" and "C". Compare them with the value of the
     * billstatus field.
     */
    public static final String BILL_STATUS_TEMP = "A";
    public static final String BILL_STATUS_AUDITED = "C";
    /**
     * 核算维度
     */
    public static final String INV_SCHEME = "invscheme";
    /**
     *组织实体
     */
    public static final String BOS_ORG = "bos_org";
    
    /**
     * 收发类型
     */
    public static final String TRANSCEIVER_TYPE = "transceivertype";

    /**
     * Keys for row sequence, business time and business type.
     */
    public static final String SEQ = "seq";

    public static final String BIZ_TIME = "biztime";

    public static final String BIZ_TYPE = "biztype";

    /**
     * 行类型
     */
    public static final String LINE_TYPE = "linetype";

    /**
     * Key for the id of an entry on the mobile page.
     */
    public static final String MOB_ENTRY_ID = "mobentryid";

    /**
     * 新增分录的操作权限
     */
    public static final String NEW_ENTRY_OP = "newentryop";

    /**
     * 待删除的分录ID
     */
    public static final String DELETE_ENTRY_ID_LIST = "delete_entry_id_list";

    /**
     * 待删除的分录ID--子分录
     */
    public static final String DELETE_SUB_ENTRY_ID_MAP = "delete_entry_id_map";

    /**
     * Key for row maps of mobile entries to delete. It sits beside the ID list and the sub-entry
     * map keys above; the sub-entry key's value leaves out the word sub.
     */
    public static final String TO_DEL_MOB_ENTRY_ROW_MAPS = "toDelMobEntryRowMaps";
    
    /**
     * Keys for the scanned code and the bill id.
     */
    public static final String SCAN_CODE = "scan_code";
    
    public static final String BILL_ID = "billid";
    
    /**
     * 主组织
     */
    public static final String MAIN_ORG = "mainOrg";
    
    /**
     * 条码解析结果
     */
    public static final String BarcodeParseResult = "barcodeParseResult";
   
}
