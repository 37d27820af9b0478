/*
 * Lists count bills on mobile and builds the list filters from the count-type field, an optional
 * "orgid" page parameter and a fixed enablecheck=false condition. On new data it looks for a
 * recent scheme for "im_invcountbill" and, if none exists, shows a tip and saves one. A real
 * change to the count-type field reloads the list, which calls getFilters again.
 */
package kd.scmc.mobim.plugin.form.countbill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.business.helper.SchemeOpHelper;
import kd.scmc.msmob.common.utils.PropertyValueUtils;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 *
 * 盘点单 移动端列表插件类
 *
 */
public class CountBillListPlugin extends MobImBillListPlugin implements ICountBillPagePlugin {

    private static final String IM_INV_COUNT_BILL = "im_invcountbill";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        DynamicObject scheme = SchemeOpHelper.getRecentScheme(IM_INV_COUNT_BILL);
        // 场景未关联上，则做添加逻辑
        if (scheme == null) {
            String msg =
                    ResManager.loadKDString("移动端复盘场景灰度中，如有需求请申请。", "CountBillListPlugin_0", "scmc-mobim-form", new Object[0]);
            getView().showTipNotification(msg);

            SchemeOpHelper.saveRecentScheme(IM_INV_COUNT_BILL, msg, msg);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Events whose first change leaves the value the same are ignored, so setting an identical
        // count type does not reload the list.
        if (false == PropertyValueUtils.isValueChanged(e, 0)) {
            return;
        }

        IDataModel model = this.getModel();
        // 盘点类型变化时刷新列表
        String propName = e.getProperty().getName();
        switch (propName) {
            case "counttypefield":
                // The reload runs between beginInit and endInit, so the model is in init mode
                // while the data is refreshed.
                model.beginInit();
                this.updateData();
                model.endInit();
                break;
        }
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = super.getFilters();
        Object countTypeValue = this.getModel().getValue("counttypefield");
        if (countTypeValue != null && !"".equals(countTypeValue)) {
            String type = (String) countTypeValue;
            // Spaces are stripped and empty parts dropped, e.g. "A, ,B," becomes ["A","B"], while
            // ",," adds no count-type filter at all.
            String countType = type.replace(" ", "");
            if(! "".equals(countType.replace(",", ""))){
                String[] split = Arrays.stream(countType.split(",")).filter(s -> !s.isEmpty()).toArray(String[]::new);
                FilterCondition condition = new FilterCondition("counttype", split);
                filters.add(condition);
            }
        }
        //按传入的库存组织过滤
        MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
        Object orgId = param.getCustomParam("orgid");
        if(orgId != null){
            // The org id may arrive as any object; it is parsed from its string form, so a
            // non-numeric value throws.
            FilterCondition condition = new FilterCondition("org","=", Long.valueOf(orgId.toString()));
            filters.add(condition);
        }

        // Added on every call, so bills with enablecheck set never appear in this list.
        FilterCondition filterCondition = new FilterCondition("enablecheck","=",false);
        filters.add(filterCondition);
        return filters;
    }

}
