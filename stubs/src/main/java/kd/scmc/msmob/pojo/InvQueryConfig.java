// Stand-in for another module's class kd.scmc.msmob.pojo.InvQueryConfig: how a bill picks stock: its settings and its field pairs with the stock balance.
package kd.scmc.msmob.pojo;

import java.util.List;

public class InvQueryConfig {

    private ParameterSetting parameterSetting;

    private List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations;

    public ParameterSetting getParameterSetting() {
        return parameterSetting;
    }

    public void setParameterSetting(ParameterSetting parameterSetting) {
        this.parameterSetting = parameterSetting;
    }

    public List<InvQueryFieldMappingRelation> getInvQueryFieldMappingRelations() {
        return invQueryFieldMappingRelations;
    }

    public void setInvQueryFieldMappingRelations(List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations) {
        this.invQueryFieldMappingRelations = invQueryFieldMappingRelations;
    }
}
