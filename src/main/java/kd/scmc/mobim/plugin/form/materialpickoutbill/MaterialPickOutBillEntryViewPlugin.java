/*
 * Edits one row of a material pick-out bill's entry on mobile. It exposes a fixed set of entry
 * fields, colours the quantity column by red/blue direction when new data is created, and
 * reapplies field visibility after binding and after each click. When a confirmation box with
 * callback id "materialLifeDate" closes, it reads a JSON payload holding two new dates and a row
 * index. It writes those dates into that row, or clears both if the user did not answer Yes.
 * visibleAbilityHelper is built in initialize, so that call must come before afterBindData or
 * click use it.
 */
package kd.scmc.mobim.plugin.form.materialpickoutbill;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.scmc.mobim.business.helper.InverseBillHelper;
import kd.scmc.mobim.business.helper.VisibleAbilityHelper;
import kd.scmc.mobim.common.utils.DateUtils;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;

public class MaterialPickOutBillEntryViewPlugin extends EntryEditTplPlugin {

  private static final String FLEX_AUPXTY = "aupxtyflexpanel";
  private static final String[] MODEL_FIELD_KEYS =
      {"billid", "pcentitykey", "material", "qty", "unit", "lotnumber", "warehouse", "location",
          "producedate", "expirydate", "invscheme"};
  /**
   * Only the quantity column is passed to InverseBillHelper for red/blue colouring.
   */
  private static final String[] INVERSE_COLUMNS = {"qty"};

  // 设置可见
  private VisibleAbilityHelper visibleAbilityHelper;

  @Override
  public void initialize() {
    super.initialize();
    // Built here rather than at the declaration because it needs the live view and model;
    // afterBindData and click both dereference it.
    visibleAbilityHelper = new VisibleAbilityHelper(getView(), getModel());
  }

  public String getEntryEntity() {
    return "entryentity";
  }

  public List<String> getFieldKeys() {
    return Arrays.asList(MODEL_FIELD_KEYS);
  }

  @Override
  public void afterCreateNewData(EventObject e) {
    super.afterCreateNewData(e);
    // 红蓝字
    InverseBillHelper.setInverseHeadColumnColorByPcEntity(getView(),
        EntityCacheHelper.getPcEntityFromCache(this), INVERSE_COLUMNS);
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    visibleAbilityHelper.setVisibleAbility();
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    // Visibility is reapplied after every click, following the superclass click handling.
    visibleAbilityHelper.setVisibleAbility();
  }

  @Override
  public void confirmCallBack(MessageBoxClosedEvent e) {
    super.confirmCallBack(e);
    String callBackId = e.getCallBackId();
    MessageBoxResult result = e.getResult();
    // Only "materialLifeDate" is acted on; any other callback id gets just the superclass
    // handling.
    switch (callBackId) {
      case "materialLifeDate":
        materialDateChangedConfirmCallBack(result, e.getCustomVaule());
        break;
      default:
        break;
    }
  }

  /**
   * customValue must be a JSON object with short-date strings under newExpiryDate and
   * newProduceDate and an integer under changedRowIndex.
   */
  private void materialDateChangedConfirmCallBack(MessageBoxResult result, String customValue) {
    Map<String, Object> dateChangedConfirmMap =
        (Map<String, Object>) SerializationUtils.fromJsonString(customValue, Map.class);
    Date newExpiryDate =
        DateUtils.parseShortDate((String) dateChangedConfirmMap.get("newExpiryDate"), false);
    Date newProduceDate =
        DateUtils.parseShortDate((String) dateChangedConfirmMap.get("newProduceDate"), false);
    // Unboxing means a missing changedRowIndex throws NullPointerException.
    int changedRowIndex = (Integer) dateChangedConfirmMap.get("changedRowIndex");
    // Any result other than Yes, such as No or Cancel, counts as declining.
    boolean confirmed = MessageBoxResult.Yes.equals(result);
    // On decline both dates in row changedRowIndex of the PC entity are set to null, not left at
    // their previous values.
    DataChangedHandlerHelper.setEntryValueManual(this, getPcEntityKey(), changedRowIndex,
        (pcEntityFromCache, changedEntry) -> {
          changedEntry.set("expirydate", confirmed ? newExpiryDate : null);
          changedEntry.set("producedate", confirmed ? newProduceDate : null);
        });
  }

}
