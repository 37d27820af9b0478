/*
 * Backs the mobile list of material pick-out bills, summarising rows by material and narrowing the
 * superclass filters. getFilters first adds an "org in" condition over every org the current user
 * may access for the PC entity. It then adds an "org =" condition when the page was opened with an
 * orgid parameter. Both land in the same list, so a bill's org must satisfy each.
 */
package kd.scmc.mobim.plugin.form.materialpickoutbill;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * 领料出库单
 *
 */
public class MaterialPickOutBillListPlugin extends MobImBillListPlugin implements IMaterialPickOutBillPagePlugin {

  @Override
  public void setModelValue() {
    super.setModelValue();
    summaryFields(new String[] { "material" });
  }

  @Override
  public List<FilterCondition> getFilters() {
    List<FilterCondition> filters = super.getFilters();
    addAllPermOrgsFilter(filters);
    addFilters(filters);
    return filters;
  }

  /**
   * 过滤增强
   */
  private void addFilters(List<FilterCondition> filters) {
    MobileFormShowParameter param = (MobileFormShowParameter) getView().getFormShowParameter();
    Object orgId = param.getCustomParam("orgid");
    if (orgId != null) {
      // orgid goes through toString, so a number or a numeric string both work; a non-numeric
      // value throws NumberFormatException.
      FilterCondition condition = new FilterCondition("org", "=", Long.valueOf(orgId.toString()));
      filters.add(condition);
    }
  }

  /**
   * 当前用户有权限的组织
   */
  private void addAllPermOrgsFilter(List<FilterCondition> qFilters) {
    long userId = RequestContext.get()
                                .getCurrUserId();
    List<Long> allPermOrgsFromUser = PermissionHelper.getAllPermOrgsFromUser(userId, getPcEntityKey());
    // A null result adds no permission condition; an empty list still adds an "in" condition.
    if (allPermOrgsFromUser != null) {
      FilterCondition condition = new FilterCondition("org", "in", allPermOrgsFromUser);
      qFilters.add(condition);
    }
  }

}
