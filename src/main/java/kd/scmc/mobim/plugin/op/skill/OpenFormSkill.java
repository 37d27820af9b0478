/*
 * Opens the mobile form for a bill identified by a scanned QR code, shown as a floating view. The
 * org comes from the current view's custom params, and the entity id and bill number come from the
 * scan result. HandleSkillHelper resolves the bill status and, when the scan carries no primary
 * key, the bill id. Each missing piece stops the flow with an error notification, checked in the
 * order: id, type, number, status. The form opens only when MobileFormFactory returns a key whose
 * metadata exists, and it receives the bill number, id and org as custom params.
 */
package kd.scmc.mobim.plugin.op.skill;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.scmc.msmob.business.helper.HandleSkillHelper;
import kd.scmc.msmob.common.design.MobileFormFactory;
import kd.scmc.msmob.common.utils.MetaUtils;
import kd.scmc.msmob.plugin.op.skill.ISkill;
import kd.scmc.msmob.pojo.QrCodeResult;

/**
 * 打开单据扫码
 */
public class OpenFormSkill implements ISkill {

	private static final String SCMC_MOBIM_FORM = "scmc-mobim-form";

	@Override
	public void handle(IFormView view, QrCodeResult result) {
		Object orgId = view.getFormShowParameter().getCustomParam("orgid");
		String billType = result.getEntityId();
		Map<String, Object> attributes = result.getAttributes();
		Object num = attributes.get("billno");
		// A missing attribute stays null so the bill number check below rejects it; a non-string
		// value, such as a number, becomes its text form.
		String billNo = num == null ? null : String.valueOf(num);
		// The status is looked up before the null checks below, so the helper gets whatever the
		// scan carried, including a null type or number; a null status is rejected further down.
		String billStatus = HandleSkillHelper.getBillStatus(orgId, billType, billNo);
		Object billId = result.getPkValue();
		if (billId == null) {
			// 没有找到pk，通过orgid+billno+billtype反查
			billId = HandleSkillHelper.getBillId(orgId, billType, billNo);
			// No bill matched org, type and number, so the user is told to check permissions or
			// the code.
			if (billId == null) {
				String message = String.format(
						ResManager.loadKDString("查询无结果，请检查权限或编码是否正确。",
								"OpenFormSkill_4", SCMC_MOBIM_FORM, new Object[0]),
						billType);
				view.showErrorNotification(message);
				return;
			}
		}
		if (billType == null) {
			String message = String.format(
					ResManager.loadKDString("缺少“单据类型”信息，请重新扫描。", "OpenFormSkill_0",
							SCMC_MOBIM_FORM, new Object[0]),
					billType);
			view.showErrorNotification(message);
			return;
		}
		if (billNo == null) {
			String message = String.format(
					ResManager.loadKDString("缺少“单据编号”信息，请重新扫描。", "OpenFormSkill_1",
							SCMC_MOBIM_FORM, new Object[0]),
					billType);
			view.showErrorNotification(message);
			return;
		}
		if (billStatus == null) {
			String message = String.format(
					ResManager.loadKDString("缺少“单据状态”信息，请重新扫描。", "OpenFormSkill_2",
							SCMC_MOBIM_FORM, new Object[0]),
					billType);
			view.showErrorNotification(message);
			return;
		}
		Object appHomeOrgId = view.getFormShowParameter().getCustomParam("orgid");
		MobileFormShowParameter showParameter = new MobileFormShowParameter();
		// 此Id为单据Id
		showParameter.setCustomParam("billno", billNo);
		showParameter.setCustomParam("billid", billId);
		showParameter.setCustomParam("orgid", appHomeOrgId);
		// The same org goes under both orgid and mainOrg, so the opened form finds it under either
		// key.
		showParameter.setCustomParam("mainOrg", appHomeOrgId);

		MobileFormFactory mobileFormFactory = new MobileFormFactory();
		// The key depends on both type and status, so one bill type can open different mobile
		// forms as its status changes.
		String mobileFormKey = mobileFormFactory.getMobileFormKey(billType, billStatus);
		// 确定是否存在该单据对应的移动表单
		if (!MetaUtils.isExistsMeta(mobileFormKey)) {
			String errMsg = ResManager.loadKDString("仅支持打开移动库存的已有单据。",
					"OpenFormSkill_3", SCMC_MOBIM_FORM, new Object[0]);
			view.showErrorNotification(errMsg);
			return;
		}
		showParameter.setFormId(mobileFormKey);
		showParameter.getOpenStyle().setShowType(ShowType.Floating);
		view.showForm(showParameter);
	}

}
