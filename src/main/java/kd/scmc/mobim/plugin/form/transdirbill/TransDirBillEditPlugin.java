/*
 * Handles the mobile edit form for a bill. It resolves the bill id, copies mobile field changes
 * onto a PC-side entity and its entry rows, and gives each row added by the "newentry" operation a
 * default line type. The PC entity is read from the page cache, the new row's line type is set
 * from the entity's biztype, and the entity is then saved back to the page cache. Property changes
 * are handed to the inherited editability plugin.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.LineTypeHelper;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class TransDirBillEditPlugin extends MobImBillInfoPlugin
    implements ITransDirBillPagePlugin, IMobBillEditable {

  /**
   * Registers the inventory handler when the plugin is built, so property changes also pass
   * through it.
   */
  public TransDirBillEditPlugin() {
    registerPropertyChangedHandler(new InventoryChangedHandler());
  }

  public String getEntryFormKey() {
    String entryKey = getEntryEntity();
    return getEntryEditFormKey(entryKey);
  }

  public String getViewFormId() {
    return getBillViewFormKey();
  }

  @Override
  public Long getBillId() {
    IDataModel model = getModel();
    Object billId = model.getValue("billid");
    if (billId == null || billId.equals(0L)) {
      IFormView view = getView();
      FormShowParameter formShowParameter = view.getFormShowParameter();
      Map<String, Object> customParams = formShowParameter.getCustomParams();
      billId = customParams.get("billid");
    }
    return billId == null ? 0L : Long.parseLong(billId.toString());
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    // Only the editability plugin receives the event; super.propertyChanged is not called here.
    super.editabilityPlugin.propertyChanged(e);
  }

  public void propertyChangedEntity(DynamicObject pcEntity, String mobFieldKey, String pcFieldKey,
      ChangeData[] valueSet) {
    // Only the first ChangeData is read, and the value comes from its data entity rather than from
    // getNewValue, so an empty valueSet throws.
    pcEntity.set(pcFieldKey, valueSet[0].getDataEntity().get(mobFieldKey));
  }

  public DynamicObject propChangeEntityOfPc(String fieldKey, DynamicObject pcEntity,
      String pcFieldKey) {
    // Hands back the PC entity unchanged, so field changes apply straight to the header entity.
    return pcEntity;
  }

  public DynamicObject propChangeEntryOfPc(String fieldKey, DynamicObject pcEntity,
      DynamicObject pcEntry, String pcFieldKey) {
    // Returns the PC entity itself, not pcEntry.
    return pcEntity;
  }

  public void propertyChangedEntry(DynamicObject pcEntry, String mobFieldKey, String pcFieldKey,
      ChangeData changeData) {
    // Copies the new value as is, with no conversion between the mobile field and the PC field.
    pcEntry.set(pcFieldKey, changeData.getNewValue());
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);
    FormOperate formOperate = (FormOperate) args.getSource();
    String operateKey = formOperate.getOperateKey();
    switch (operateKey) {
      case "newentry":
        // The PC entry collection key is looked up in the page cache under the mobile entry name.
        // The row is taken at the mobile entry's current index, which assumes the mobile and PC
        // rows share indexes.
        DynamicObject pcEntityFromCache = EntityCacheHelper.getPcEntityFromCache(getView(), getPcEntityKey());
        String pcEntryEntityKey = getView().getPageCache().get(getEntryEntity());
        DynamicObject newPcEntryRow = pcEntityFromCache.getDynamicObjectCollection(pcEntryEntityKey).
            get(getModel().getEntryCurrentRowIndex(getEntryEntity()));
        newEntrySetValue(newPcEntryRow, pcEntityFromCache);
        // The entry title is refreshed after the line type default is applied.
        setMainEntryTitle();
    }
  }

  private void newEntrySetValue(DynamicObject newPcEntryRow, DynamicObject pcEntity) {
    initNewEntryLineType(pcEntity, newPcEntryRow);
  }

  /**
   * 新建行设置默认行类型
   */
  private void initNewEntryLineType(DynamicObject pcEntity, DynamicObject newPcEntryRow) {
    // A PC entity or biztype that is missing leaves the row without a default line type, and
    // nothing is saved.
    if (pcEntity == null) {
      return;
    }
    DynamicObject bizType = pcEntity.
        getDynamicObject("biztype");
    if (bizType == null) {
      return;
    }
    Long bizTypeId = bizType.getLong("id");
    Long lineTypeId = LineTypeHelper.getDefaultLineType(bizTypeId);
    DynamicObject lineType = BusinessDataServiceHelper.loadSingleFromCache(lineTypeId, "bd_linetype");
    newPcEntryRow.set("linetype", lineType);
    // Writes the changed PC entity back into the page cache, so later reads of the cached entity
    // see the new line type.
    EntityCacheHelper.savePcEntityToPageCache(getView(), pcEntity);
  }
}
