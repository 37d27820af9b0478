/*
 * Fills default values into mobile bill fields. Inventory status and inventory type are forced to
 * fixed constants. The organization field takes the org id passed in the form's custom parameters.
 * A deprecated lookup returns the default inventory org or fails.
 */
package kd.scmc.mobim.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.scmc.im.business.helper.NewInvOrgHelper;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.mobim.common.consts.InvStatusConst;
import kd.scmc.mobim.common.consts.InvTypeConst;
import kd.scmc.msmob.common.utils.CommonUtils;

public class DefaultValueSetHelper {

	/**
	 * Any single value, including one already chosen, is replaced by the available status. A
	 * multi-value field gets a one-element array instead, and a value of any other type is left
	 * alone.
	 */
	public static void setDefaultInvStatus(IDataModel model, String invStatusKey) {
		Object invStatus = model.getValue(invStatusKey);
		if (invStatus == null || invStatus instanceof DynamicObject) {
			model.setValue(invStatusKey, InvStatusConst.INVSTATUS_AVAILABLE);
		} else if (invStatus instanceof DynamicObjectCollection) {
			model.setValue(invStatusKey, new Object[] {InvStatusConst.INVSTATUS_AVAILABLE});
		}
	}

	/**
	 * 设置默认库存类型
	 * @param model
	 * @param invTypeKey
	 */
	public static void setDefaultInvType(IDataModel model, String invTypeKey) {
		// Follows the same pattern as the status default, using the ordinary inventory type
		// constant.
		Object invStatus = model.getValue(invTypeKey);
		if (invStatus == null || invStatus instanceof DynamicObject) {
			model.setValue(invTypeKey, InvTypeConst.INV_TYPE_ORDINARY);
		} else if (invStatus instanceof DynamicObjectCollection) {
			model.setValue(invTypeKey, new Object[] {InvTypeConst.INV_TYPE_ORDINARY});
		}
	}

	public static void setDefaultPermissionOrg(IFormView view, String orgKey) {
		// Nothing is set when the opener passed no orgid. Otherwise the id is wrapped in a
		// one-element array for a multi-value org field.
		Object orgId = view.getFormShowParameter().getCustomParam("orgid");

		if (orgId != null) {
			view.getModel().setValue(orgKey, new Object[] {orgId});
		}
	}

	/**
	 * 获得默认库存组织对象，不存在时报错。
	 * 
	 * @return 默认库存组织
	 */
	@Deprecated
	public static DynamicObject getDefaultPermissionOrg(String formId) {
		DynamicObject defaultInvOrg = NewInvOrgHelper.getDefaultInvOrg(formId);
		if (defaultInvOrg == null) {
			throw new KDBizException(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getNO_ENABLED_INV()));
		} else {
			return defaultInvOrg;
		}
	}

}
