// Stand-in for another module's class kd.scmc.im.errorcode.InvBillErrorCode: the inventory bills' error messages.
package kd.scmc.im.errorcode;

/** Each code is its message; CommonUtils.getCodeErrorMessage gives it to the user. */
public class InvBillErrorCode {

    public String getERROR_MATERIAL() {
        return "物料不存在或未关联物料主档。";
    }

    public String getERROR_MATERIAL_BASEUNIT() {
        return "物料未设置基本单位或库存单位。";
    }

    public String getERROR_MAX_AMOUNT() {
        return "金额超出允许的最大值。";
    }

    public String getERROR_MAX_TAX_AMOUNT() {
        return "价税合计超出允许的最大值。";
    }

    public String getERROR_MAX_BY_DISPLAYNAME(String displayName) {
        return displayName + "超出允许的最大值。";
    }

    public String getNO_ENABLED_INV() {
        return "库存组织未启用库存。";
    }

    public String getNO_ORG() {
        return "库存组织不能为空。";
    }

    public String getNO_USE_INVORG() {
        return "没有可用的库存组织。";
    }

    public String getSELECT_WAREHOUSE() {
        return "请先选择仓库。";
    }
}
