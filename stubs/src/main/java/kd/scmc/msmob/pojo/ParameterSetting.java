// Stand-in for another module's class kd.scmc.msmob.pojo.ParameterSetting: the settings of a bill's stock pick.
package kd.scmc.msmob.pojo;

public class ParameterSetting {

    private String returnType;

    private String dealType;

    private String supplyQtyField;

    private String qtyRule;

    private Boolean newDeal;

    private String actionId;

    private String pluginName;

    private String filterPluginName;

    private String entryNoUpdateFieldKey;

    private Boolean unitTran;

    private Boolean middleInsert;

    private String operateKey;

    private String entryKey;

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public void setSupplyQtyField(String supplyQtyField) {
        this.supplyQtyField = supplyQtyField;
    }

    public String getQtyRule() {
        return qtyRule;
    }

    public void setQtyRule(String qtyRule) {
        this.qtyRule = qtyRule;
    }

    public Boolean getNewDeal() {
        return newDeal;
    }

    public void setNewDeal(Boolean newDeal) {
        this.newDeal = newDeal;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setFilterPluginName(String filterPluginName) {
        this.filterPluginName = filterPluginName;
    }

    public void setEntryNoUpdateFieldKey(String entryNoUpdateFieldKey) {
        this.entryNoUpdateFieldKey = entryNoUpdateFieldKey;
    }

    public void setUnitTran(Boolean unitTran) {
        this.unitTran = unitTran;
    }

    public void setMiddleInsert(Boolean middleInsert) {
        this.middleInsert = middleInsert;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }
}
