package kd.scmc.mobim.common.consts;

/**
 * 库存事务标识
 */
public class InvSchemeConst {

    /**
     * The im_invscheme fields that the scheme helpers read, for loading a whole scheme.
     */
    public static String getAllSelector() {
        return "id,number,name,transceivertype,transceivertype.bizdirection,isinupdate,isoutupdate,"
                + "ownertype,keepertype,outownertype,outkeepertype";
    }
}
