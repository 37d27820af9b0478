/*
 * Handles edits to the production date or expiry date on an entry row, working on the row held in
 * the change context's calculated result rather than on the view model. Changes to the main entity
 * are ignored. Changes are also ignored while the flag read from
 * DataChangeHelper.triggerChangeEventLocal is explicitly false; a null flag still lets them
 * through. For materials under shelf-life management, the other date is recomputed from the
 * material's shelf-life settings when its calculation direction allows. An expiry date earlier
 * than the production date is rejected with an error, and the edited field is cleared. Otherwise
 * the old and new date pair goes to ShowExpiryDateConfirmHelper.
 */
package kd.scmc.mobim.plugin.tpl.imtpl.handler;

import java.util.Date;

import kd.bd.sbd.enums.CalDirectionEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.scmc.im.business.helper.DataChangeHelper;
import kd.scmc.im.helper.ShelfLifeDateUtil;
import kd.scmc.mobim.business.helper.ShowExpiryDateConfirmHelper;
import kd.scmc.mobim.common.utils.DateUtils;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

/*
 * 字段属性值变更处理
 * view 表单对象
 * pcFiledName 属性变更触发器值改变的列名
 * */
public class ImBillEntryExpirationDateChangeHandler implements IPropertyChangedHandler{

    /**
     * Used to show the error notification and passed on to the confirm helper.
     */
    private IFormView view;//视图

    /**
     * Passed to the confirm helper as given at construction; it is not the field name read from
     * the context.
     */
    private String pcFieldName;//属性变更触发器值改变的列名

    public ImBillEntryExpirationDateChangeHandler(IFormView view,String pcFiledName) {
    	this.view        = view;
    	this.pcFieldName = pcFiledName;
    }
    
	@Override
	public void onPropertyChanged(PropertyChangedContext context) {
		if (context.isMain()){
            return;
        }
        Boolean triggerChangeEventLocal = (Boolean) DataChangeHelper.triggerChangeEventLocal.get();
        if(triggerChangeEventLocal != null  && !triggerChangeEventLocal){
            return;
        }
        String pcFieldName = context.getPcFieldName();//获取发生改变的字段
        context.getChangePcData();
		switch(pcFieldName){
            case "producedate":
                this.onProduceDateChanged(context);
                break;
            case "expirydate":
                this.onExpireDateChanged(context);
                break;
            default:
                break;
        }	
	}
	
    private void onProduceDateChanged(PropertyChangedContext context) {
        Date oldProduceDate = (Date) context.getOldValue();
        Date newProduceDate = (Date) context.getNewValue();
        // A cleared date has nothing to validate, so the row is left as it is.
        if(newProduceDate == null) {          
            return;
        }
        int rowIndex = context.getRowIndex();
        DynamicObject calculatedResult = context.getCalculatedResult();
        // The row is looked up by the context's row index inside the entry collection named by the
        // context.
        DynamicObject changedEntry = calculatedResult.getDynamicObjectCollection(context.getPcEntryName()).get(rowIndex);
        DynamicObject material = changedEntry.getDynamicObject("material");
        // Read before anything changes and passed to the helper as the old expiry date.
        Date oldExpiryDate = (Date)changedEntry.get("expirydate");

        if (material == null) {
            return;
        }else if(!material.getBoolean("enableshelflifemgr")) {
            return;
        }

        //根据生产日期算出到期日期显示提示
        String shelfLifeUnit = material.getString("shelflifeunit");
        int shelfLife = material.getInt("shelflife");
        String calculationForEndDate = material.getString("calculationforenddate");
        String caldirection = material.getString("caldirection");
        // Defaults to the current expiry date, so materials whose direction does not allow
        // end-date calculation are checked against what the row already holds.
        Date expiryDateCalculateResult = oldExpiryDate;
        if(CalDirectionEnum.CALBOTH.getValue().equals(caldirection) || CalDirectionEnum.CALENDDATE.getValue().equals(caldirection)) {
            expiryDateCalculateResult = ShelfLifeDateUtil.shelflifeDateCal(shelfLifeUnit, shelfLife, newProduceDate,
                    calculationForEndDate);
        }
        // With no calculated or existing expiry date there is nothing to compare, so the new
        // production date is stored without a confirmation.
        if (expiryDateCalculateResult == null){
            changedEntry.set("producedate", newProduceDate);
            return;
        }
        if(expiryDateCalculateResult.before(newProduceDate)){
            String newExpiryDateStr = DateUtils.getDateToString(expiryDateCalculateResult,false);
            String newProduceDateStr = DateUtils.getDateToString(newProduceDate,false);
            // The row number is shown 1-based, so row index 0 appears as row 1.
            String msg = String.format(ResManager.loadKDString("第【%1$s】行的物料【%2$s】根据生产日期计算出的到期日期【%3$s】小于生产日期【%4$s】，不允许录入，请确认物料库存信息保质期到期日计算方式和保质期设置。", "MobImBillEntryEditPlugin_0",
                            "scmc-mobim-form", new Object[0]), (rowIndex +1), material.get("masterid.name"), newExpiryDateStr, newProduceDateStr);
            view.showErrorNotification(msg);
            // The invalid production date is cleared instead of being kept.
            changedEntry.set("producedate",null); //日期非法 日期赋空
            return;
        }
        ShowExpiryDateConfirmHelper showExpiryDateConfirmHelper = new ShowExpiryDateConfirmHelper(view,pcFieldName);
        showExpiryDateConfirmHelper.showExpiryDateConfirm(rowIndex,material,oldExpiryDate,expiryDateCalculateResult,oldProduceDate,newProduceDate,changedEntry);
    }

    private void onExpireDateChanged(PropertyChangedContext context) {
        Date oldExpireDate = (Date) context.getOldValue();
        Date newExpireDate = (Date) context.getNewValue();
        if(newExpireDate == null) {           
            return;
        }
        int rowIndex = context.getRowIndex();
        DynamicObject calculatedResult = context.getCalculatedResult();
        DynamicObject changedEntry = calculatedResult.getDynamicObjectCollection(context.getPcEntryName()).get(rowIndex);
        Date oldProduceDate = (Date)changedEntry.get("producedate");
        DynamicObject material = ((DynamicObject)changedEntry.get("material"));

        if (material == null) {
            return;
        }else if(!material.getBoolean("enableshelflifemgr")) {
            return;
        }

        //根据到期日期算出生产日期显示提示
        String shelflifeUnit = material.getString("shelflifeunit");
        int shelfLife = material.getInt("shelflife");
        String calculationForEndDate = material.getString("calculationforenddate");
        String caldirection = material.getString("caldirection");
        Date produceDate = oldProduceDate;
        // The production date is derived backwards by passing the negated shelf life, so a shelf
        // life of 30 becomes -30 from the new expiry date. It is skipped when the end-date
        // calculation mode is "2" or the direction excludes start-date calculation.
        if( (CalDirectionEnum.CALBOTH.getValue().equals(caldirection) || CalDirectionEnum.CALSTARTDATE.getValue().equals(caldirection)) && !"2".equals(calculationForEndDate)) {
            produceDate = ShelfLifeDateUtil.shelflifeDateCal(shelflifeUnit, -shelfLife, newExpireDate, calculationForEndDate);
        }
        // A null production date means neither a calculated nor an existing value exists, so the
        // ordering check is skipped.
        if(produceDate != null && newExpireDate.before(produceDate)) {
            String newExpiryDateStr = DateUtils.getDateToString(newExpireDate,false);
            String newProduceDateStr = DateUtils.getDateToString(produceDate,false);
            String msg = String.format(ResManager.loadKDString("第【%1$s】行的物料【%2$s】根据生产日期计算出的到期日期【%3$s】小于生产日期【%4$s】，不允许录入，请确认物料库存信息保质期到期日计算方式和保质期设置。", "MobImBillEntryEditPlugin_0",
                            "scmc-mobim-form", new Object[0]), (rowIndex + 1), material.get("masterid.name"), newExpiryDateStr,newProduceDateStr);
            view.showErrorNotification(msg);
            // Here the expiry date, the field the user edited, is the one cleared.
            changedEntry.set("expirydate",null);//日期非法 日期赋空
            return;
        }
        ShowExpiryDateConfirmHelper showExpiryDateConfirmHelper = new ShowExpiryDateConfirmHelper(view,pcFieldName);
        // The derived production date is passed as the new production date, while the row's
        // existing one is passed as the old.
        showExpiryDateConfirmHelper.showExpiryDateConfirm(rowIndex,material,oldExpireDate,newExpireDate,oldProduceDate,produceDate,changedEntry);
    }


}
