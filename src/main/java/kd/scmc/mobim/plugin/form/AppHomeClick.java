package kd.scmc.mobim.plugin.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scmc.mobim.business.helper.InvokeScanHelper;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.common.consts.AppHomeConst;
import kd.scmc.mobim.common.enums.BillStatusEnum;
import kd.scmc.msmob.business.helper.BarcodeParseHelper;
import kd.scmc.msmob.common.utils.MetaUtils;
import kd.scmc.msmob.pojo.QrCodeResult;

import org.apache.commons.lang3.StringUtils;

/**
 * Menu clicks of the home page (AppHomeV4Plugin) and its "more" page (AppHomeCommonMorePlugin): a
 * menu opens its form with the org, as the workbench does; the scan menus start the phone's scanner
 * and route the scanned code. Keys it does not know are left to the page.
 */
public class AppHomeClick {

    /**
     * Serves as the scan menu id for the pick-out scan; handleQrCode compares against it.
     */
    private static final String MOBIM_SCAN_PICK_OUT_LIST = "mobim_scanpickout_list";

    private static final String MOBIM_PRODUCEPICKOUTEDIT = "mobim_producepickoutedit";

    private static final String MOBIM_PRODUCEPICKOUTVIEW = "mobim_producepickoutview";

    /**
     * Page-cache key for the menu that started a scan; customEvent reads it to route the code.
     */
    private static final String SCAN_MENU_ID = "scanMenuId";

    /**
     * The page's plug-in: the forms open from its view, and its closedCallBack hears the prompt.
     */
    private final AbstractFormPlugin plugin;

    public AppHomeClick(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    private IFormView getView() {
        return plugin.getView();
    }

    /**
     * The caller has checked that an org is chosen.
     */
    public void click(String key, DynamicObject org) {
        String orgNo = org.getString("number");
        Long orgId = org.getLong("id");
        switch (key) {
            case "out_order_list":
                goUrl(orgNo, orgId, "mobim_saloutbilllist");
                break;
            case "mobim_purinbill":
                goUrl(orgNo, orgId, "mobim_purinbilllist");
                break;
            case "purrec_purin_add":
                goUrl(orgNo, orgId, "mobim_purrectopurinlist");
                break;
            case "purorder_purinbill_add":
                goUrl(orgNo, orgId, "mobim_purordtopurinlist");
                break;
            case "mobim_purreceivebilladd":
                goUrl(orgNo, orgId, "mobim_pmpurorderlist");
                break;
            case "mobim_purreceivebill":
                goUrl(orgNo, orgId, "mobim_purreceivelist");
                break;
            case "mobim_otheroutbill":
                goUrl(orgNo, orgId, "mobim_otheroutbilllist");
                break;
            case "mobim_otherinbill":
                goUrl(orgNo, orgId, "mobim_otherinbilllist");
                break;
            case "mobim_materialreqoutbill":
                goUrl(orgNo, orgId, "mobim_materialoutpicklist");
                break;
            case "mobim_transinbill":
                goUrl(orgNo, orgId, "mobim_transinbilllist");
                break;
            case "mobim_transoutbill":
                goUrl(orgNo, orgId, "mobim_transoutbilllist");
                break;
            case "mobim_materialreqbill":
                goUrl(orgNo, orgId, "mobim_materialreqbilllist");
                break;
            case "mobim_transdirbill":
                goUrl(orgNo, orgId, "mobim_transdirbilllist");
                break;
            case "mobim_productinbill":
                goUrl(orgNo, orgId, "mobim_productbillinlist");
                break;
            case "mobim_locationtransfer":
                goUrl(orgNo, orgId, "mobim_locationtranslist");
                break;
            case "mobim_transapply":
                goUrl(orgNo, orgId, "mobim_transapplybilllist");
                break;
            case "mobim_producepickout":
                goUrl(orgNo, orgId, "mobim_producepickoutlist");
                break;
            case "mobim_transoutbillbotp":
                goUrl(orgNo, orgId, "mobim_transapplybotptoout");
                break;
            case "mobim_transinbillbotp":
                goUrl(orgNo, orgId, "mobim_transoutbotptoin");
                break;
            case "mobim_adjustbilll":
                goUrl(orgNo, orgId, "mobim_adjustbilllist");
                break;
            // These menus open the form of their own key; the last four are only on these pages.
            case "mobim_invquery":
            case "mobim_mdc_mftmanuinlist":
            case "mobim_mdc_mftmanuinadd":
            case "mobim_transapplybillbotp":
            case "mobim_delivertosaloutbotp":
            case "mobim_materialreqbillbotp":
            case "mobim_adjustbillnew":
            case AppHomeConst.MOBIM_COUNTBILL:
            case AppHomeConst.LOCATION_TRANSFER_BILL_NEW:
            case AppHomeConst.MOBIM_TRANSAPPLYTODIRBOTP:
            case AppHomeConst.MOBIM_INV_AGE_REPORT:
                goUrl(orgNo, orgId, key);
                break;
            case "mobim_mdc_mftmanuinbill":
                scanBarCode(orgId, AppHomeConst.MOBIM_MDC_MFTMANUINBILL);
                break;
            case "mobim_scanpickout":
                scanBarCode(orgId, MOBIM_SCAN_PICK_OUT_LIST);
                break;
            case AppHomeConst.SCAN:
                scanBarCode(orgId, AppHomeConst.SCAN);
                break;
            case "mobim_yunrobot":
                String openScene = "invQuery";
                String appId = "YOUR_APP_ID";
                String salesId = "YOUR_SALES_ID";
                String url = (String) DispatchServiceHelper.invokeBizService("ai", "cbp", "CbpService", "getH5Url",
                        new Object[]{openScene, appId, salesId});
                getView().openUrl(url);
                break;
            default:
                break;
        }
    }

    /**
     * The opened form receives the org number as "orgBillNo" and the org id as "orgid".
     */
    private void goUrl(String orgNo, Long orgId, String formId) {
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        formShowParameter.setCustomParam("orgBillNo", orgNo);
        formShowParameter.setCustomParam("orgid", orgId);
        getView().showForm(formShowParameter);
    }

    /**
     * 跳转扫描组件
     */
    private void scanBarCode(Long orgId, String scanMenuId) {
        Map<String, Object> map = new HashMap<>(8);
        map.put("method", "scanQRCode");
        Map<String, Object> args = new HashMap<>(8);
        args.put("needResult", 1);
        map.put("args", args);
        getView().getPageCache().put(SCAN_MENU_ID, scanMenuId);
        getView().getPageCache().put("orgId", String.valueOf(orgId));
        getView().executeClientCommand("callYZJApi", new Object[]{map});
    }

    /**
     * Reacts only to key callAppMethod with event scanQRCode after a scan menu: the code text is
     * taken from qrcode_str; when it is absent, the prompt opens with an "empty result" message.
     */
    public void customEvent(CustomEventArgs e) {
        String scanMenuId = getView().getPageCache().get(SCAN_MENU_ID);
        if (!"callAppMethod".equals(e.getKey()) || !"scanQRCode".equals(e.getEventName()) || scanMenuId == null) {
            return;
        }
        Long orgId = Long.parseLong(getView().getPageCache().get("orgId"));
        Map<String, Object> result = SerializationUtils.fromJsonString(e.getEventArgs(), Map.class);
        if (result.get("qrcode_str") != null) {
            handleQrCode((String) result.get("qrcode_str"), orgId, scanMenuId);
        } else {
            String msg = ResManager.loadKDString("扫描结果为空。", "AppHomePlugin_1", "scmc-mobim-form", new Object[0]);
            rescan(msg, scanMenuId, orgId);
        }
    }

    /**
     * The pick-out scan opens the scanned bill, the manufacture-in scan builds one from the scanned
     * order; the plain scan opens the page of what the code names, or shows what was read in the
     * prompt, from where the user scans again.
     */
    private void handleQrCode(String barCode, Long orgId, String scanMenu) {
        if (MOBIM_SCAN_PICK_OUT_LIST.equals(scanMenu)) {
            showBill(barCode, orgId, scanMenu);
        } else if (AppHomeConst.MOBIM_MDC_MFTMANUINBILL.equals(scanMenu)) {
            invokeScanService(barCode, orgId, scanMenu);
        } else if (AppHomeConst.SCAN.equals(scanMenu)) {
            showScanResult(barCode, orgId, scanMenu);
        }
    }

    /**
     * Opens the page of the code's type ("mobim_scan" and the type, e.g. mobim_scanwarehouse) with the
     * code and the org; a code that names nothing, or a type without a page, stays in the prompt.
     */
    private void showScanResult(String barCode, Long orgId, String scanMenu) {
        QrCodeResult result = BarcodeParseHelper.qrCodeParse(barCode);
        String formId = "mobim_scan" + result.getCodeType();
        if (!result.isSuccess() || !MetaUtils.isExistsMeta(formId)) {
            rescan(barCode, scanMenu, orgId);
            return;
        }
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("barCode", barCode);
        parameter.setCustomParam("orgid", orgId);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        getView().showForm(parameter);
    }

    /**
     * Builds a bill of type im_mdc_mftmanuinbill from the scanned code, using pom_mftorder as the
     * source, and opens it; on failure it shows the returned message.
     */
    private void invokeScanService(String barcode, Long orgId, String scanMenu) {
        Map<String, Object> map = InvokeScanHelper.generateBill(barcode, "pom_mftorder", "im_mdc_mftmanuinbill");
        if ((boolean) map.get("isSuccess")) {
            QFilter filter = new QFilter("id", "=", map.get("outBillId"));
            DynamicObject bill = BusinessDataServiceHelper.loadSingle("im_mdc_mftmanuinbill", "billstatus,billno,id",
                    filter.toArray());
            scanSkip(barcode, orgId, "mobim_mdc_mftmanuinedit", "mobim_mdc_mftmanuinview", scanMenu, bill);
        } else {
            getView().showTipNotification(String.valueOf(map.get("message")));
        }
    }

    /**
     * Opens the scanned pick-out bill: for edit when the user may modify it and nobody else edits
     * it; a confirmation offers the view when another user holds it, or tells of a missing right.
     */
    private void showBill(String barCode, Long orgId, String scanMenu) {
        QFilter filter = new QFilter("billno", "=", barCode);
        DynamicObject pickOutBill = BusinessDataServiceHelper.loadSingle("im_mdc_mftproorder", "org,billstatus,billno,id",
                filter.toArray());
        if (pickOutBill == null) {
            rescan(barCode, scanMenu, orgId);
            return;
        }
        StringBuilder errMsg = new StringBuilder();
        long userId = RequestContext.get().getCurrUserId();
        boolean networkExclusive = MutexHelper.require(getView(), "im_mdc_mftproorder", pickOutBill.get("id"), "modify", true,
                errMsg);
        Long currentOrgId = Long.parseLong(((DynamicObject) pickOutBill.get("org")).get("id").toString());
        boolean isModify = PermissionHelper.checkPermission(userId, currentOrgId, MetaUtils.getPcAppId("im_mdc_mftproorder"),
                "im_mdc_mftproorder", "4715a0df000000ac");
        getView().getPageCache().put("isFromList", "true");
        boolean isView = PermissionHelper.checkPermission(userId, currentOrgId, MetaUtils.getPcAppId("im_mdc_mftproorder"),
                "im_mdc_mftproorder", "47150e89000000ac");
        if (networkExclusive && !(isView && isModify && BillStatusEnum.SAVE.getValue().equals(pickOutBill.get("billstatus")))) {
            MutexHelper.release("im_mdc_mftproorder", "modify", String.valueOf(pickOutBill.get("id")));
        }
        if (!networkExclusive && BillStatusEnum.SAVE.getValue().equals(pickOutBill.get("billstatus"))) {
            getView().getPageCache().put("orgid", orgId.toString());
            getView().getPageCache().put("billno", pickOutBill.get("billno").toString());
            getView().getPageCache().put("billid", Long.toString(pickOutBill.getLong("id")));
            getView().getPageCache().put(AppHomeConst.VIEW_BILL, MOBIM_PRODUCEPICKOUTVIEW);
            getView().showConfirm(String.valueOf(errMsg), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(AppHomeConst.MODIFY, plugin));
        } else if (!isView) {
            String str = ResManager.loadKDString("您没有‘%s’的‘查看’操作的功能权限", "MobBillPermissin_1", "scmc-mobim-form",
                    new Object[0]);
            getView().showConfirm(String.format(str, barCode), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("unsee", plugin));
        } else if (!isModify) {
            scanSkip(barCode, orgId, MOBIM_PRODUCEPICKOUTVIEW, MOBIM_PRODUCEPICKOUTVIEW, scanMenu, pickOutBill);
        } else {
            scanSkip(barCode, orgId, MOBIM_PRODUCEPICKOUTEDIT, MOBIM_PRODUCEPICKOUTVIEW, scanMenu, pickOutBill);
        }
    }

    /**
     * Opens the bill form, or the rescan prompt when the bill, its number or its status is null. The
     * edit form opens only for status SAVE.
     */
    private void scanSkip(String barCode, Long orgId, String editBill, String viewBill, String scanMenu, DynamicObject bill) {
        if (bill == null || bill.get("billno") == null || bill.get("billstatus") == null) {
            String msg = ResManager.loadKDString("扫描结果为空。", "AppHomePlugin_1", "scmc-mobim-form", new Object[0]);
            rescan(msg, scanMenu, orgId);
            return;
        }
        String billStatus = bill.get("billstatus").toString();
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setCustomParam("billstatus", billStatus);
        parameter.setCustomParam("billno", bill.get("billno").toString());
        parameter.setCustomParam("billid", bill.getLong("id"));
        parameter.setCustomParam("orgid", orgId);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        String isFromList = getView().getPageCache().get("isFromList");
        if (isFromList != null) {
            parameter.setCustomParam("isFromList", Boolean.valueOf(isFromList));
        }
        parameter.setFormId(BillStatusEnum.SAVE.getValue().equals(billStatus) ? editBill : viewBill);
        getView().showForm(parameter);
    }

    /**
     * Opens the scan prompt with a message or the scanned code, and the org. Closing it with return
     * data leads to closedCallBack, which starts a new scan.
     */
    private void rescan(String barCode, String scanMenu, Long orgId) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setCustomParam("barCode", barCode);
        parameter.setCustomParam("scanMenu", scanMenu);
        parameter.setCustomParam("orgid", orgId);
        parameter.setFormId(AppHomeConst.MOBIM_SCANBAR_PROMPT_BOX);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setCloseCallBack(new CloseCallBack(plugin, AppHomeConst.RESCAN));
        getView().showForm(parameter);
    }

    public void closedCallBack(ClosedCallBackEvent e) {
        if (AppHomeConst.RESCAN.equals(e.getActionId()) && e.getReturnData() != null) {
            scanBarCode(Long.parseLong(getView().getPageCache().get("orgId")), (String) e.getReturnData());
        }
    }

    /**
     * "Yes" to the network-lock confirmation opens the bill for view.
     */
    public void confirmCallBack(MessageBoxClosedEvent e) {
        if (!AppHomeConst.MODIFY.equals(e.getCallBackId()) || e.getResult() != MessageBoxResult.Yes) {
            return;
        }
        String billNo = getView().getPageCache().get("billno");
        String viewBill = getView().getPageCache().get(AppHomeConst.VIEW_BILL);
        if (StringUtils.isNotEmpty(billNo) && StringUtils.isNotEmpty(viewBill)) {
            MobileFormShowParameter parameter = new MobileFormShowParameter();
            parameter.setCustomParam("billno", billNo);
            parameter.setCustomParam("billid", Long.parseLong(getView().getPageCache().get("billid")));
            parameter.setCustomParam("orgid", Long.parseLong(getView().getPageCache().get("orgid")));
            parameter.setCustomParam("permission", "isView");
            parameter.setFormId(viewBill);
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            getView().showForm(parameter);
        }
    }
}
