/*
 * Turns a scanned QR code into a new material entry row on a mobile bill. The code is parsed and
 * rejected unless it is a material code for bd_material. It is then passed through the scan
 * extension point, whose f7Filter fills a field-to-id map for the cached PC entity. When that map
 * is not empty, a row is added through the row-added handler, each mapped value is written into
 * that row, and the detail label is refreshed with the row count.
 */
package kd.scmc.mobim.plugin.form.tpl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scmc.mobim.business.helper.barcode.MobImBarCodeParseImpl;
import kd.scmc.msmob.business.helper.BarcodeParseHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.business.helper.scan.IScanBusiness;
import kd.scmc.msmob.common.utils.MobileControlUtils;
import kd.scmc.msmob.pojo.QrCodeResult;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>处理二维码中的值
 */
public class MobImBillHandelQrCode {

    /**
     * 处理二维码中的值
     */
    public static <P extends AbstractFormPlugin & IMobilePage, H extends IEntryRowAddedHandler> void handleQrCode(Object code
            , String pcEntityKey, String entryKey
            , P plugin, H handler) {
        // Null or empty input returns silently; any other code must be a String, because it is
        // cast below.
        if (code == null || StringUtils.isEmpty(code + "")) {
            return;
        }
        QrCodeResult qrCodeResult = BarcodeParseHelper.qrCodeParse(((String) code));
        String codeType = qrCodeResult.getCodeType();
        String entityId = qrCodeResult.getEntityId();
        if (!"material".equals(codeType) || !"bd_material".equals(entityId)) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("不支持的码类型，请重新扫描。",
                    "MobImBillHandelQrCode_1", "scmc-mobim-form"));
            return;

        }
        IFormView view = plugin.getView();
        IDataModel model = view.getModel();
        DynamicObject entityFromCache = EntityCacheHelper.getPcEntityFromCache(view, pcEntityKey);
        Map<String, Long> queryResultMap = new HashMap<>(16);
        MobImBarCodeParseImpl mobImBarCodeParse = new MobImBarCodeParseImpl();
        // The default scan parser is wrapped together with the mpscmm.msmob.extension.scan
        // extension point.
        PluginProxy<IScanBusiness> pluginProxy = PluginProxy.create(
                mobImBarCodeParse,
                IScanBusiness.class,
                "mpscmm.msmob.extension.scan",
                null
        );
        // f7Filter is called on the proxied scan business and fills queryResultMap with field keys
        // and ids; the lambda returns null because no result is used.
        pluginProxy.callAfter(scanBusiness -> {
            scanBusiness.f7Filter(entityFromCache, pcEntityKey, qrCodeResult, queryResultMap);
            return null;
        });
        // When nothing matched, an error is shown and no row is added.
        if (queryResultMap.isEmpty()) {
            String msg = ResManager.loadKDString("扫描无结果,请重试。",
                    "MobImBillHandelQrCode_0", "scmc-mobim-form");
            plugin.getView().showErrorNotification(msg);
            return;
        }
        // 先新增一行明细
        DataChangedHandlerHelper.afterEntryAddedOperation(plugin, handler, entryKey, null);
        // Values are written at the entry's current row index, which is read only after the add
        // call above.
        int entryCurrentRowIndex = model.getEntryCurrentRowIndex(entryKey);
        for (Map.Entry<String, Long> entry : queryResultMap.entrySet()) {
            model.setValue(entry.getKey(), entry.getValue(), entryCurrentRowIndex);
        }
        int entryRowCount = model.getEntryRowCount(entryKey);
        // For example, with 3 rows the label text becomes 物料明细（共3条）.
        String mainEntryTitle = String.format(ResManager.loadKDString("物料明细" + "（共%s条）", "MainEntryTitle",
                        "scmc-mobim-form"),
                entryRowCount);

        MobileControlUtils.updateLabelText(view, "mldetails_label", mainEntryTitle);
    }
}
