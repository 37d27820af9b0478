// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.botp.BotpSrcBillPlugin: a list of source bills to tick and push.
package kd.scmc.msmob.plugin.tpl.basetpl.botp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.standin.Store;
import kd.scmc.msmob.plugin.tpl.basetpl.MobBillListTplPlugin;
import kd.scmc.msmob.pojo.PropertyNode;
import kd.scmc.msmob.service.mservice.baseset.impl.DataSourceConfigServiceImpl;

/** Each row can be ticked ("selectedbox") and names its bill ("mobid"); "showentrybox" starts off. */
public class BotpSrcBillPlugin extends MobBillListTplPlugin {

    public String getTargetMobFormKey() {
        return null;
    }

    public String getMainBizOrgKey() {
        return null;
    }

    public String getEntryEntity() {
        return LIST_ENTRY;
    }

    public Map<String, PropertyNode> getFieldMapping() {
        return new DataSourceConfigServiceImpl().getDataSourceConfig(getView().getFormShowParameter().getFormId()).getFieldMapping();
    }

    @Override
    public void initialize() {
        super.initialize();
        EntityType head = (EntityType) getModel().getDataEntityType();
        Store.declare(head, "showentrybox", "boolean");
        EntityType rows = Store.entry(head, LIST_ENTRY);
        Store.declare(rows, "selectedbox", "boolean");
        Store.declare(rows, "mobid", "long");
        Store.declare(rows, "billentryid", "long");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().getDataEntity().set("showentrybox", Boolean.FALSE);
        super.afterCreateNewData(e);
    }

    @Override
    public void setModelValue() {
        super.setModelValue();
        for (DynamicObject row : getModel().getEntryEntity(LIST_ENTRY)) {
            row.set("selectedbox", Boolean.FALSE);
            row.set("mobid", row.get("billid"));
        }
    }
}
