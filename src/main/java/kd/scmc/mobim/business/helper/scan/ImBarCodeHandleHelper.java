/*
 * Turns scanned barcode or QR text into the primary key of one warehouse or location record. Each
 * lookup parses the text with BarcodeParseHelper and runs checkResult to reject empty, failed,
 * untyped, wrong-type or unsupported results. It then adds conditions to the caller's QFilter:
 * allowed warehouses of the org or locations of the given warehouse, plus the parsed number.
 * getBaseDataIdByScanResult then requires exactly one match. Every failure is a KDBizException
 * carrying a localized message. The return values of filter.and are ignored, so the added
 * conditions build on the filter object the caller passed.
 */
package kd.scmc.mobim.business.helper.scan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.mobim.business.helper.MobImBillScanHelper;
import kd.scmc.mobim.business.helper.QFilterHelper;
import kd.scmc.msmob.business.helper.BarcodeParseHelper;
import kd.scmc.msmob.common.enums.CodeTypeEnum;
import kd.scmc.msmob.pojo.QrCodeResult;

/**
 * 条码处理类
 *
 */
public class ImBarCodeHandleHelper {

    /**
     * codeType存的值，用于校验
     */
    private static final List<String> CODE_TYPE = Arrays.asList("material", "warehouse", "location");

    /**
     * 二维码对应的实体
     */
    private static final List<String> CODE_ENTITY_TYPE = Arrays.asList("bd_material", "bd_warehouse", "bd_location");

    /**
     * 解析条形码/二维码，返回仓库id
     *
     * @param pcEntityKey 返回的单子的实体名称
     * @param code        从APP/小程序扫描出的结果
     * @param org         组织
     * @param filter      用户权限
     * @return 仓库与出入库单上的仓库保持一致，目前仅按number匹配
     */
    public static Object getWarehouseIdByBarCode(String pcEntityKey, String code, DynamicObject org, QFilter filter) {
        // 解析code
        QrCodeResult result = BarcodeParseHelper.qrCodeParse(code);
        // 校验
        checkResult(result, CodeTypeEnum.WAREHOUSE);
        // 生成默认的filter
        if (filter == null) {
            // A null filter is replaced by the QFilterHelper default so that the and() calls below
            // have an object to extend.
            filter = QFilterHelper.getIdentEqFilter();
        }
        // 查出所有允许用户设定的仓库
        Long[] allWhs = MobImBillScanHelper.getAllWarehouseIds(pcEntityKey, Long.valueOf(org.getPkValue().toString()));
        // 用所有允许维护的仓库过滤
        filter.and(new QFilter("id", "in", allWhs));
        // 找到number相同的
        Object number = result.getAttribute("number");
        // The number from the code is matched only within the warehouse ids allowed for this
        // entity and org, so a warehouse outside that set is not found even if its number matches.
        filter.and("number", "=", number);
        String message = String.format(ResManager.loadKDString("没有找到符合条件的仓库信息，请重新扫描。",
                "ImBarCodeHandleHelper_getWarehouseIdByBarCode_0", "scmc-mobim-form", new Object[0]));
        return getBaseDataIdByScanResult(filter, result, message);
    }

    /**
     * 通过扫描结果获取唯一的基础资料id，找不到或不唯一时抛出提示
     */
    public static Object getBaseDataIdByScanResult(QFilter filter, QrCodeResult result, String message) {
        // The table comes from the parsed entity id, which checkResult has limited to the three
        // supported entities. Asking for at most 2 keys is enough to tell a unique match from an
        // ambiguous one.
        List<Object> warehouseIds = QueryServiceHelper.queryPrimaryKeys(result.getEntityId(), filter.toArray(), null, 2);
        // Both no match and more than one match throw the caller's message. For example, two
        // allowed records with the same number give size 2 and an exception.
        if (warehouseIds.size() != 1) {
            throw new KDBizException(message);
        } else {
            return warehouseIds.get(0);
        }
    }

    /**
     * 解析条形码/二维码，返回仓位id
     *
     * @param code      从APP/小程序扫描出的结果
     * @param warehouse 仓库对象
     * @param filter    用户权限
     * @return 仓库与出入库单上的仓位保持一致，目前仅按number匹配
     */
    public static Object getLocationIdByBarCode(String code, DynamicObject warehouse, QFilter filter) {
        // 扫描解析
        QrCodeResult result = BarcodeParseHelper.qrCodeParse(code);
        // 校验
        checkResult(result, CodeTypeEnum.LOCATION);
        // 校验仓库是否一致，如果不一致，提示用户"识别出与已填写内容不同的仓库信息，请切换仓库。

        Map warehouseNumber = (Map) result.getAttribute("warehouse");
        // An empty warehouse map means the code carries no warehouse, so the check is skipped. A
        // map whose number is null is also accepted. Only a non-null number that differs from the
        // given warehouse's number is rejected.
        if (warehouseNumber.isEmpty()) {
        } else if (warehouseNumber.get("number") != null && !warehouseNumber.get("number").equals(warehouse.get("number"))) {
            String message = ResManager.loadKDString("识别出与已填写内容不同的仓库信息，请切换仓库。",
                    "ImBarCodeHandleHelper_4", "scmc-mobim-form", new Object[0]);
            throw new KDBizException(message);
        }
        Object locationNumber = result.getAttribute("number");
        // Candidate locations are the rows of the warehouse's entryentity. Unlike
        // getWarehouseIdByBarCode, no default filter is built here, so callers must pass a
        // non-null filter.
        DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
        List<Long> ids = getLocationIds(locationCol);
        filter.and(new QFilter("id", "in", ids));
        filter.and(new QFilter("number", "=", locationNumber));
        String message = String.format(ResManager.loadKDString("没有找到符合条件的仓位信息，请重新扫描。",
                "ImBarCodeHandleHelper_getLocationIdByBarCode_1", "scmc-mobim-form", new Object[0]));
        return getBaseDataIdByScanResult(filter, result, message);
    }

    /**
     * 获取仓库下的仓位id
     *
     * @param locationCol 仓位dyc
     * @return id集合List<Long>
     */
    public static List<Long> getLocationIds(DynamicObjectCollection locationCol) {
        List<Long> ids = new ArrayList<>();
        // An empty entry collection returns an empty list straight away. Otherwise each row must
        // hold a location, whose primary key is converted to Long through its string form.
        if (locationCol.isEmpty()) {
            return ids;
        }
        for (DynamicObject locDym : locationCol) {
            DynamicObject location = locDym.getDynamicObject("location");
            ids.add(Long.valueOf(location.getPkValue().toString()));
        }
        return ids;
    }

    /**
     * 校验扫描解析结果，码类型需与期望类型一致
     *
     * @param result       扫描解析结果
     * @param codeTypeEnum 期望的码类型
     */
    public static void checkResult(QrCodeResult result, CodeTypeEnum codeTypeEnum) {
        String errMsg;
        // The checks run in a fixed order, and the first failure decides the message: no result,
        // parse failure, undefined type, type other than the expected one, then unsupported type.
        if (result == null || StringUtils.isBlank(result.getQrCode())) {
            errMsg = ResManager.loadKDString("扫描无结果。", "ImBarCodeHandleHelper_0", "scmc-mobim-form", new Object[0]);
            throw new KDBizException(errMsg);
        }
        String type = result.getCodeType();
        if (!result.isSuccess()) {
            errMsg = ResManager.loadKDString("扫描解析失败。", "ImBarCodeHandleHelper_1", "scmc-mobim-form", new Object[0]);
            throw new KDBizException(errMsg);
        }
        if (StringUtils.isBlank(type)) {
            errMsg = ResManager.loadKDString("未定义码类型，请前往配置。", "ImBarCodeHandleHelper_2", "scmc-mobim-form", new Object[0]);
            throw new KDBizException(errMsg);
        }
        // A code of another kind, such as a material code scanned where a location is expected,
        // fails here, and the message names the expected kind through codeTypeEnum.getName().
        if (!codeTypeEnum.getValue().equals(type)) {
            errMsg = String.format(ResManager.loadKDString("请扫描%s。", "ImBarCodeHandleHelper_3", "scmc-mobim-form", new Object[0]),codeTypeEnum.getName());
            throw new KDBizException(errMsg);
        }
        // The type must be in CODE_TYPE and the entity id in CODE_ENTITY_TYPE. This limits which
        // entity getBaseDataIdByScanResult can later query.
        if (!CODE_TYPE.contains(type) || !CODE_ENTITY_TYPE.contains(result.getEntityId())) {
            errMsg = ResManager.loadKDString("不支持的码类型，请重新扫描。", "ImBarCodeHandleHelper_6", "scmc-mobim-form", new Object[0]);
            throw new KDBizException(errMsg);
        }
    }

}
