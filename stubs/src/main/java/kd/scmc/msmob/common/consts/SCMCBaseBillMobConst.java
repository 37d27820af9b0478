// Stand-in for another module's class kd.scmc.msmob.common.consts.SCMCBaseBillMobConst: the value of the filter that always holds ("1" = 1).
package kd.scmc.msmob.common.consts;

public class SCMCBaseBillMobConst {

    public static final Integer IDENT_EQ_VAL = 1;
}
