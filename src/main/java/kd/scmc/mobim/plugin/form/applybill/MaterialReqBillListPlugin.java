/*
 * Configures the material requirement list page: it summarizes rows by material, opens fixed view
 * and edit form ids, and adds an organization filter to the inherited filters when the page was
 * opened with an orgBillNo custom parameter.
 */
package kd.scmc.mobim.plugin.form.applybill;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.events.RowClickEventListener;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * <p>物料需求申请的列表界面</p>
 *
 *
 **/
public class MaterialReqBillListPlugin extends MobImBillListPlugin implements RowClickEventListener {

    @Override
    public void setModelValue() {
        super.setModelValue();
        //汇总物料
        summaryFields(new String[]{"material"});
    }

    @Override
    public void setViewPageShowParameter(MobileFormShowParameter showParameter) {
        super.setViewPageShowParameter(showParameter);
        // Set after super, so this form id replaces any the base class set; the edit page does the
        // same.
        showParameter.setFormId("mobim_materialreqbillview");
    }

    @Override
    public void setEditPageShowParameter(MobileFormShowParameter showParameter) {
        super.setEditPageShowParameter(showParameter);
        showParameter.setFormId("mobim_materialreqbilledit");
    }
    /**
     * <p>
     * 设置列表过滤条件。
     * </p>
     *
     * @return 过滤条件列表
     */
    @Override
    public List<FilterCondition> getFilters(){
        List<FilterCondition> filters = super.getFilters();
        addFilters(filters);
        return filters;
    }

    private void addFilters(List<FilterCondition> filters){
        MobileFormShowParameter param = (MobileFormShowParameter)this.getView().getFormShowParameter();
        // A missing or empty orgBillNo adds nothing; orgBillNo "100" adds the condition org.number
        // = "100".
        String orgNumber =(String)param.getCustomParam("orgBillNo");
        if(StringUtils.isNotEmpty(orgNumber)){
            //按组织编码过滤
            FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
            filters.add(condition);
        }
    }

}
