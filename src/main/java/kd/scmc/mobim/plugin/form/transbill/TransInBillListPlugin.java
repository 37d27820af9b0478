/*
 * Restricts the mobile list to bills whose org number equals the orgBillNo custom parameter passed
 * by the opener; a null or empty parameter leaves the event's filters untouched.
 */
package kd.scmc.mobim.plugin.form.transbill;

import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.query.QFilter;

@Deprecated
public class TransInBillListPlugin extends AbstractMobListPlugin {

    public void setFilter(SetFilterEvent e) {
        MobileListShowParameter parameter = (MobileListShowParameter) this.getView().getFormShowParameter();
        //接收自定义参数
        Object org = parameter.getCustomParam("orgBillNo");
        if (!ObjectUtils.isEmpty(org)) {
            List<QFilter> list = e.getQFilters();
            // Matches on org.number, not outorg.number as the direct transfer list does; the
            // condition is appended to the filters already on the event.
            QFilter filter = new QFilter("org.number", "=", org);
            list.add(filter);
        }
    }
}
