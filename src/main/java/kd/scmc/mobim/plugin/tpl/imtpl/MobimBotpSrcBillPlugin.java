/*
 * Limits the source bills offered for BOTP selection on mobile to the organization passed as
 * custom parameter orgid. getFilters takes the parent's conditions and adds one equality condition
 * on the organization field's id. The field key comes first from the field mapping's org node,
 * then from the PC entity's main-org metadata, then from getMainBizOrgKey. If none of these gives
 * a key, a KDBizException stops the load.
 */
package kd.scmc.mobim.plugin.tpl.imtpl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.botp.BotpSrcBillPlugin;
import kd.scmc.msmob.pojo.FilterCondition;
import kd.scmc.msmob.pojo.PropertyNode;

public class MobimBotpSrcBillPlugin extends BotpSrcBillPlugin {

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = super.getFilters();
        addFilters(filters);
        return filters;
    }

    private void addFilters(List<FilterCondition> qFilters) {
        MobileFormShowParameter showParameter = (MobileFormShowParameter) getView().getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();
        Object orgParam = customParams.get("orgid");
        // With no orgid, the parent's conditions are returned unchanged.
        if (orgParam == null) {
            return;
        }

        StringBuilder orgIdStr = new StringBuilder();
        String mainBizOrgKey = getPcMainBizOrgKey();
        orgIdStr.append(mainBizOrgKey);
        orgIdStr.append(".");
        orgIdStr.append("id");
        // orgid must read as a long. For example, "100" becomes 100L, and with a mapped field key
        // org the condition is org.id = 100. A non-numeric value throws NumberFormatException.
        FilterCondition condition = new FilterCondition(orgIdStr.toString(), "=", Long.valueOf(orgParam.toString()));
        qFilters.add(condition);
    }

    /**
     * PC单据主业务组织字段标识
     */
    private String getPcMainBizOrgKey() {
        String mainBizOrgKey;

        Map<String, PropertyNode> fieldMapping = getFieldMapping();
        PropertyNode orgPropNode = fieldMapping.get("org");
        // The field mapping comes first; metadata is looked up only when no org node is mapped.
        if (orgPropNode == null) {
            String pcEntityKey = getPcEntityKey();
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(pcEntityKey);
            mainBizOrgKey = dataEntityType.getMainOrg();
            // A main org declared in the metadata is used without a property check. Only the key
            // from getMainBizOrgKey is checked against the PC entity's properties, and a missing
            // key or property raises KDBizException.
            if (StringUtils.isEmpty(mainBizOrgKey)) {
                mainBizOrgKey = getMainBizOrgKey();
                if (StringUtils.isEmpty(mainBizOrgKey)) {
                    String errMsg = ResManager.loadKDString("【MobimBotpSrcBillPlugin.getMainBizOrgKey】方法的返回值不能为空，请检查并修改。",
                            "MobimBotpSrcBillPlugin_0", "scmc-mobim-form");
                    throw new KDBizException(errMsg);
                }
                DynamicProperty mainBizOrgProp = dataEntityType.getProperty(mainBizOrgKey);
                if (mainBizOrgProp == null) {
                    String errMsg = String.format(
                            ResManager.loadKDString("标识为%1$s的PC单据实体不存在字段标识【%2$s】，请检查并重写【getMainBizOrgKey】方法。",
                                    "MobimBotpSrcBillPlugin_1", "scmc-mobim-form"),
                            pcEntityKey, mainBizOrgKey);
                    throw new KDBizException(errMsg);
                }

            }
        } else {
            mainBizOrgKey = orgPropNode.getFieldKey();
        }

        return mainBizOrgKey;
    }

}
