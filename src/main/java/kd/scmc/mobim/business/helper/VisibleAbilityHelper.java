/*
 * Shows or hides controls on an entry form according to the selected material and the parent
 * bill's status. setVisibleAbility runs each check in turn. Every material-based check reads the
 * model's material field and hides its controls when no material is selected. Three of the four
 * first return without change when the model lacks the field they govern.
 */
package kd.scmc.mobim.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scmc.msmob.common.enums.BillStatusEnum;

public class VisibleAbilityHelper {
    private static final String TOP_LOT_NUMBER_FLEX = "toplotnumberflex";
    private IFormView view;
    private IDataModel model;
    private final static String FLEX_AUPXTY = "aupxtyflexpanel";

    /**
     * 可见性
     * @param view
     * @param model
     */
    public VisibleAbilityHelper(IFormView view, IDataModel model){
        this.view = view;
        this.model = model;
    }

    /**
     * 辅助属性可见
     */
    private void setVisibleAbilityOfAuxpty(){
        // Toggles the panel named by FLEX_AUPXTY, not the field itself, from the material master's
        // isuseauxpty flag.
        IDataEntityProperty auxpty = model.getProperty("auxpty");
        if(auxpty==null){
            return;
        }
        DynamicObject material = (DynamicObject)model.getValue("material");
        boolean isUseAuxpty = material==null?false:material.getBoolean("masterid.isuseauxpty");
        view.setVisible(isUseAuxpty,new String[]{FLEX_AUPXTY});
    }

    /**
     * 型号可见
     */
    private void setVisibleAbilityOfModel(){
        // There is no property check here: the model control is shown only when the material
        // master has a non-empty model number.
        DynamicObject material = (DynamicObject)model.getValue("material");
        boolean isNotEmptyModelNum = material==null?false:StringUtils.isNotEmpty(material.getString("masterid.modelnum"));
        view.setVisible(isNotEmptyModelNum,new String[]{"model"});
    }
    /**
     * 批号可见
     */
    private void setVisibleAbilityOfLotNumber(){
        // Shows the lotnumber field and its top flex panel together when the material enables
        // lots.
        IDataEntityProperty lotnumber = model.getProperty("lotnumber");
        if(lotnumber==null){
            return;
        }
        DynamicObject material = (DynamicObject)model.getValue("material");
        boolean isUseLotNumber = material==null?false:material.getBoolean("enablelot");
        view.setVisible(isUseLotNumber,new String[]{"lotnumber",TOP_LOT_NUMBER_FLEX});
    }

    /**
     * 日期可见
     */
    private void setVisibleAbilityOfExpirationDate(){
        IDataEntityProperty producedate = model.getProperty("producedate");
        IDataEntityProperty  expirydate = model.getProperty("expirydate");
        // Both date properties must exist; the two are then shown together when the material
        // enables shelf-life management.
        if(producedate==null || expirydate==null){
            return;
        }
        DynamicObject material = (DynamicObject)model.getValue("material");
        boolean isUseExpirationDate = material==null?false:material.getBoolean("enableshelflifemgr");
        view.setVisible(isUseExpirationDate,new String[]{"producedate","expirydate"});
    }

    public void setVisibleAbility(){
        this.setVisibleAbilityOfAuxpty();
        this.setVisibleAbilityOfModel();
        this.setVisibleAbilityOfLotNumber();
        this.setVisibleAbilityOfExpirationDate();
        this.setVisibleRequired();
    }

    /**
     * 设置可见+必填
     */
    public void setVisibleRequired(){
        // Reads billstatus from the parent view's model, so this form needs a parent view;
        // labelap2 is visible only while that status equals the SAVE enum value.
        String billStatus = (String)view.getParentView().getModel().getValue("billstatus");
        view.setVisible(BillStatusEnum.SAVE.getValue().equals(billStatus),new String[]{"labelap2"});
    }
}
