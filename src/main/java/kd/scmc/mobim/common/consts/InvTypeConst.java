package kd.scmc.mobim.common.consts;

/**
 * 库存类型标识
 */
public class InvTypeConst {

    /** 普通库存类型, as QFilterHelper names it */
    public static final Long INV_TYPE_ORDINARY = 688884005529250816L;

    /** The available inventory status, which new adjust bill rows get */
    public static final Long INV_TYPE_AVAILABLE = InvStatusConst.INVSTATUS_AVAILABLE;
}
