package kd.scmc.mobim.common.consts;

/**
 * 库存状态标识. The ids are those of InvStatusEnum, as Long, the type that status references and
 * stock rows hold.
 */
public class InvStatusConst {

    /** 可用 */
    public static final Long INVSTATUS_AVAILABLE = 691928582720825344L;

    /** 待检 */
    public static final Long INVSTATUS_PRECHECK = 691930349319792640L;

    /** 冻结 */
    public static final Long INVSTATUS_FREEZE = 691930486079203328L;

    /** 报废 */
    public static final Long INVSTATUS_DISCARD = 691928796160567296L;
}
