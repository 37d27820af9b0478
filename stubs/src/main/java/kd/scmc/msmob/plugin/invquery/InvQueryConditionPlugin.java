// Stand-in for another module's page msmob_invquerycondition: the conditions of a bill's stock query, asked before its result.
package kd.scmc.msmob.plugin.invquery;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.bos.standin.Store;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.pojo.InvQueryConfig;
import kd.scmc.msmob.pojo.InvQueryFieldMappingRelation;
import kd.scmc.msmob.pojo.PropertyNode;
import kd.scmc.msmob.service.mservice.baseset.impl.DataSourceConfigServiceImpl;

/**
 * Its fields are the condition fields of its data source config, each a stock balance field; a head
 * field of the bill ("datasource") that the stock query ("invQueryConfig") filters on starts filled.
 * "btnok" opens msmob_invqueryresult on the filled fields and the "expandQFilter"; the ids that page
 * gives go on to the opener, and this page closes.
 */
public class InvQueryConditionPlugin extends AbstractMobFormPlugin {

    @Override
    public void initialize() {
        EntityType head = (EntityType) getModel().getDataEntityType();
        for (Map.Entry<String, PropertyNode> f : fields().entrySet()) {
            Store.declare(head, f.getKey(), Store.kindOf(Store.get().type(InvQueryResultPlugin.BALANCE).getProperty(f.getValue().getFieldKey())));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String pcEntityKey = getView().getFormShowParameter().getCustomParam("pcEntityKey");
        DynamicObject bill = (DynamicObject) DynamicObjectSerializeUtil.deserialize(
                getView().getFormShowParameter().getCustomParam("datasource"), Store.get().type(pcEntityKey))[0];
        InvQueryConfig config = SerializationUtils.fromJsonString(getView().getFormShowParameter().getCustomParam("invQueryConfig"),
                InvQueryConfig.class);
        for (InvQueryFieldMappingRelation rel : config.getInvQueryFieldMappingRelations()) {
            for (Map.Entry<String, PropertyNode> f : fields().entrySet()) {
                if (rel.getFilter() && !rel.getPcFieldKey().contains(".") && f.getValue().getFieldKey().equals(rel.getRealBalFieldKey())) {
                    getModel().setValue(f.getKey(), bill.get(rel.getPcFieldKey()));
                }
            }
        }
    }

    @Override
    public void click(EventObject e) {
        if (!"btnok".equals(((Control) e.getSource()).getKey())) {
            return;
        }
        QFilter filter = InvQueryResultPlugin.parse(getView().getFormShowParameter().getCustomParam("expandQFilter"));
        for (Map.Entry<String, PropertyNode> f : fields().entrySet()) {
            Object value = getModel().getDataEntity().rawValues().get(f.getKey());
            if (value instanceof DynamicObject) {
                filter.and(f.getValue().getFieldKey() + ".id", "=", ((DynamicObject) value).getPkValue());
            } else if (value != null && !"".equals(value)) {
                filter.and(f.getValue().getFieldKey(), "=", value);
            }
        }
        MobileFormShowParameter p = new MobileFormShowParameter();
        p.setFormId("msmob_invqueryresult");
        p.getCustomParams().putAll(getView().getFormShowParameter().getCustomParams());
        p.setCustomParam("filterCondition", filter.toSerializedString());
        p.setCloseCallBack(new CloseCallBack(this, "result"));
        getView().showForm(p);
    }

    /** The picked ids go on to the opener; a result page closed without them leaves this page open. */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if ("result".equals(e.getActionId()) && e.getReturnData() != null) {
            getView().returnDataToParent(e.getReturnData());
            getView().close();
        }
    }

    private Map<String, PropertyNode> fields() {
        DataSourceConfig config = new DataSourceConfigServiceImpl().getDataSourceConfig(getView().getFormShowParameter().getFormId());
        return config.getFieldMapping();
    }
}
