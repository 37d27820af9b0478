/*
 * Lists the string names of property data types as plain words, some lowercase and some camel
 * case. It also holds an upper bound for decimal values. Names are compared as text, so their
 * exact spelling and case matter.
 */
package kd.scmc.mobim.common.consts;

import java.math.BigDecimal;

/**
 * 属性的字符数据类型（其实就是String类型）。
 * 
 */
public class PropertyDataTypeConst {

    /**
     * Type names for price, boolean and the three kinds of text.
     */
    public static final String PRICE = "price";           // 价格
    public static final String BOOLEAN = "boolean";
    public static final String LARGE_TEXT = "largeText";
    public static final String SIMPLE_TEXT = "simpleText";
    public static final String TEXT = "text";

    /**
     * Numeric type names. NUMBER below is kept apart from these as the kind without decimals.
     */
    public static final String AMOUNT = "amount";
    public static final String LONG = "long";
    public static final String INT = "int";
    public static final String QTY = "qty";             // 基础资料的属性引入的数量字段
    public static final String OTHER_NUMBER = "othernumber"; // 其它数量
    /**
     * 不属于有小数点类型的数值
     */
    public static final String NUMBER = "number";

    public static final String DATE = "date";

    public static final String ENUM = "enum";

    /**
     * Type names for base data references, then UNKNOWN as one more name.
     */
    public static final String MATERIAL = "material";
    public static final String ORG = "org";
    public static final String MULTI_BASEDATA = "multibasedata";
    public static final String FLEX = "flex";
    public static final String OTHER_BASEDATA = "otherbasedata";
    public static final String BASEDATA = "basedata";
    public static final String UNKNOWN = "unknown";
    
    
    /**
     * Largest allowed decimal: thirteen integer digits and two decimals. It is built from a string
     * so the BigDecimal holds it exactly, with scale 2 and precision 15.
     */
    public static final BigDecimal MAX_BIGDECIMAL_VALUE = new BigDecimal("9999999999999.99");
}
