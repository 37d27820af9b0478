package kd.scmc.mobim.common.consts;

/**
 * 本类用来管理模板的标识编码
 *
 */
public class AddTplConst {
    /** 添加布局 */
    public final static String MOBILE_SEARCH_AP = "mobilesearchap";
    /** 添加布局单元标识(内置值) */
    public final static String CARD_ROW = "cardrow";


}
