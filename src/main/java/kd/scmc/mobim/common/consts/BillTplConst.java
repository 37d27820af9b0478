package kd.scmc.mobim.common.consts;

/**
 * 本类用来管理模板的标识编码
 *
 */
public class BillTplConst {
    /** 下拉组合字典 */
    public final static String FILTER_COMBO_FIELD = "combofield";
    /** 多选基础资料字段 */
    public final static String FILTER_MUL_BASE_DATA_FIELD = "mulbasedatafield";
    /** 日期区间开始日期属性标识命名规则 */
    public final static String DATE_RANGE_FIELD_BEGIN = "daterangefield_startdate";
    /** 日期区间结束日期属性标识命名规则 */
    public final static String DATE_RANGE_FIELD_END = "daterangefield_enddate";

    /** 单据转换结果操作结果解析KEY */
    public final static String OP_CONVERT_RESULT_KEY = "convertResult";
    /** 删除分录行的确认弹窗的回调 */
    public final static String DELETE_ENTRY_ROW_CONFIRM_CB = "deleteEntryRowCfirmCB";
    /** 删除单条单据行的确认弹窗的回调 */
    public final static String DELETE_CONFIRM_CB = "deleteCfirmCB";

    /** 单位转换方向 主单位到辅单位 */
    public final static String UNIT_CONVERT_DIR_QTY2QTY2ND = "A";
    /** 单位转换方向 辅单位到主单位 */
    public final static String UNIT_CONVERT_DIR_QTY2ND2QTY = "B";
    /** 单位转换方向 同类转换 */
    public final static String UNIT_CONVERT_DIR_MATUAL = "C";
    /** 单位转换方向 不同类转换 */
    public final static String UNIT_CONVERT_DIR_UNMATUAL = "D";

}
