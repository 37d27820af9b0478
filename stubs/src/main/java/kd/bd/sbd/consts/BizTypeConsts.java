// Stand-in for another module's class kd.bd.sbd.consts.BizTypeConsts: ids of the preset business types.
package kd.bd.sbd.consts;

/** The ids of the preset "bd_biztype" rows that a data file uses for VMI purchase in and its return. */
public class BizTypeConsts {

    public static final Long BIZTYPE_PURIN_VMI = 9100110L;

    public static final Long BIZTYPE_PURINRETURN_VMI = 9100111L;
}
