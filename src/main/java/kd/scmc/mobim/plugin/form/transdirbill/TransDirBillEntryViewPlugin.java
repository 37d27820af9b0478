/*
 * Sets up a read-only entry form and toggles two display parts from the selected material. It runs
 * after new data is created and again after every click. The aux-property panel is shown only when
 * the material's master uses aux properties. The "model" control is shown only when the master has
 * a model number.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;

public class TransDirBillEntryViewPlugin extends MobImBillEntryViewPlugin {
  /**
   * Key of the panel that groups the aux-property field.
   */
  private static final String FLEX_AUPXTY = "aupxtyflexpanel";

  private static final String[] MODEL_FIELD_KEYS = {"billid",
      "pcentitykey",
      "material",
      "qty",
      "unit",
      "outwarehouse",
      "outlocation",
      "warehouse",
      "location",
      "invscheme"};

  @Override
  public String getEntryEntity() {
    return "entryentity";
  }

  @Override
  public List<String> getFieldKeys() {
    return Arrays.asList(MODEL_FIELD_KEYS);
  }

  @Override
  public void afterCreateNewData(EventObject e) {
    super.afterCreateNewData(e);
    setVisibleAbility();
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    setVisibleAbility();
  }

  private void setVisibleAbilityOfAuxpty() {
    IFormView view = this.getView();
    IDataModel model = this.getModel();
    IDataEntityProperty auxpty = model.getProperty("auxpty");
    // The panel is toggled only when the model defines "auxpty"; otherwise its visibility is left
    // as it is.
    if(auxpty != null){
      DynamicObject material = (DynamicObject) model.getValue("material");
      // With no material selected the panel is hidden.
      boolean isUseAuxpty = material != null && material.getBoolean("masterid.isuseauxpty");
      view.setVisible(isUseAuxpty, new String[]{FLEX_AUPXTY});
    }
  }

  private void setVisibleAbility(){
    IFormView view = this.getView();
    IDataModel model = this.getModel();

    setVisibleAbilityOfAuxpty();

    DynamicObject material = (DynamicObject) model.getValue("material");
    // With no material, or an empty masterid.modelnum, the "model" control is hidden.
    boolean isNotEmptyModelNum = material == null ? false : StringUtils.isNotEmpty(material.getString("masterid.modelnum"));
    view.setVisible(isNotEmptyModelNum, new String[]{"model"});
  }

}
