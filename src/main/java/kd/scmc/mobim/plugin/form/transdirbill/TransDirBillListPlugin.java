/*
 * Lists bills on mobile. It adds a "material" summary to the list and takes outorg as its main
 * organization field. If the form was opened with an "orgid" parameter, the inherited filters also
 * get an equality filter on outorg.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import java.util.List;

import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class TransDirBillListPlugin extends MobImBillListPlugin implements ITransDirBillPagePlugin {
  public static final String OUT_ORG = "outorg";

  @Override
  public void setModelValue() {
    super.setModelValue();
    summaryFields(new String[]{"material"});
  }

  @Override
  public List<FilterCondition> getFilters() {
    List<FilterCondition> filters = super.getFilters();
    addFilters(filters);
    return filters;
  }

  private void addFilters(List<FilterCondition> filters) {
    MobileFormShowParameter param = (MobileFormShowParameter) getView().getFormShowParameter();
    Object orgId = param.getCustomParam("orgid");
    // Without "orgid" the inherited filters are returned unchanged. For example, "100" adds the
    // condition outorg = 100L.
    if (orgId != null) {
      FilterCondition condition =
          new FilterCondition(getMainBizOrgKey(), "=", Long.valueOf(orgId.toString()));
      filters.add(condition);
    }
  }

  @Override
  public String getMainBizOrgKey() {
    return OUT_ORG;
  }
}
