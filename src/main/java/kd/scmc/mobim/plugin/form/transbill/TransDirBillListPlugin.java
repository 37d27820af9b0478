/*
 * Restricts the mobile list to bills whose outorg number equals the orgBillNo custom parameter
 * given when the list was opened; if that parameter is null or empty, the event's filters are left
 * unchanged.
 */
package kd.scmc.mobim.plugin.form.transbill;

import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.query.QFilter;

public class TransDirBillListPlugin extends AbstractMobListPlugin {

    public void setFilter(SetFilterEvent e) {
        MobileListShowParameter parameter = (MobileListShowParameter) this.getView().getFormShowParameter();
        //接收自定义参数
        Object org = parameter.getCustomParam("orgBillNo");
        if (!ObjectUtils.isEmpty(org)) {
            List<QFilter> list = e.getQFilters();
            // The condition is appended to the event's existing filter list, so filters already
            // there stay in place.
            QFilter filter = new QFilter("outorg.number", "=", org);
            list.add(filter);
        }
    }
}
