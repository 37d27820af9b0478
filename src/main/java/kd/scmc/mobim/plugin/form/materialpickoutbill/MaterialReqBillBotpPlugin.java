/*
 * Lists material requisition bills as sources for pushing to the mobim_materialoutpickedit form.
 * It clears the default date range and sorts by biztime and createtime, both descending. Rows are
 * summarised by material only when entry display is off.
 */
package kd.scmc.mobim.plugin.form.materialpickoutbill;

import java.util.Map;

import kd.scmc.mobim.plugin.tpl.imtpl.MobimBotpSrcBillPlugin;
import kd.scmc.msmob.common.enums.BillSortType;

/**
 * 领料单下推领料出库
 *
 */
public class MaterialReqBillBotpPlugin extends MobimBotpSrcBillPlugin {

  @Override
  public void setDefaultDate() {
    super.setDefaultDate();
    // 清空默认日期范围
    getModel().setValue("daterangefield_startdate", null);
    getModel().setValue("daterangefield_enddate", null);
  }

  @Override
  public Map<String, BillSortType> getSortMap() {
    Map<String, BillSortType> sortMap = super.getSortMap();
    // Putting these keys overrides any direction the superclass gave them.
    sortMap.put("biztime", BillSortType.DESC);
    sortMap.put("createtime", BillSortType.DESC);
    return sortMap;
  }

  @Override
  public void setModelValue() {
    super.setModelValue();
    // Unboxing means a null showentrybox throws NullPointerException.
    boolean showEntryBox = (boolean) getModel().getValue("showentrybox");
    if (!showEntryBox) {
      summaryFields(new String[] { "material" });
    }
  };

  public String getTargetMobFormKey() {
    return "mobim_materialoutpickedit";
  }

}
