// The stand-in's own: the other apps' services that the code calls, each a plain replacement that lets the code run.
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public final class Services {

    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        // The AI assistant's page: the stand-in has no assistant, so it names the page it would open.
        SERVICES.put("cbp.CbpService.getH5Url", a -> "standin:cbp?scene=" + a[0] + "&app=" + a[1] + "&sales=" + a[2]);
        // The inventory app refreshes a bill after fields of its rows changed: the rows' quantities follow (QtyRecalc).
        SERVICES.put("im.InvPropChange4Mobile.propChange4Mob", QtyRecalc::changed);
        // The same for an adjust bill's before-rows and after-rows; a head field (the business type) changes no row.
        SERVICES.put("im.AdjustBillPropChangeServiceImpl.propChange4Mobile", QtyRecalc::adjustChanged);
        // A material's current version: the first "bd_materialversion" row of the material, "0" for none.
        SERVICES.put("bd.IMasterDataService.getVersionByMaterial", a -> {
            for (kd.bos.dataentity.entity.DynamicObject v : Store.get().rows("bd_materialversion")) {
                if (Values.same(v.get("material_id"), a[0])) {
                    return String.valueOf(v.getPkValue());
                }
            }
            return "0";
        });
        // The material group standards an org may use (a row's "useorg" is the org or empty), as a set of ids.
        SERVICES.put("bd.IMasterDataStandardService.getGroupStandard", a -> {
            java.util.Set<Long> ids = new java.util.LinkedHashSet<>();
            QFilter useOrg = kd.bos.servicehelper.basedata.BaseDataServiceHelper.getBaseDataFilter("bd_materialgroupstandard", Values.toLong(a[1]));
            for (DynamicObject standard : kd.bos.servicehelper.QueryServiceHelper.query("bd_materialgroupstandard", "id", useOrg.toArray())) {
                ids.add(standard.getLong("id"));
            }
            return ids;
        });
        // The inventory app's list conditions for transfer applies: the bills of the main orgs.
        SERVICES.put("im.InvListFilter4Mobile.getTransApplyListFilter",
                a -> java.util.Collections.singletonList(new kd.bos.orm.query.QFilter("org", "in", a[0])));
        // The barcode app builds a bill from a scanned code: the audited source bill of that number is pushed into a new
        // target bill, which is saved.
        SERVICES.put("barcode.BarcodeGenerateBillService.generateBill", a -> generateBill((String) a[0], (String) a[1], (String) a[2]));
        // The lot app's lot master file: in use where the data file's context.lotmainfile is true; a lot number is unique
        // (context.lotunqctrl) by itself (1), per material (2), per org (3) or both (4); a bill's lot field ("lotidfield")
        // for its lot number field ("lotnumfield") is a "bd_lotbillconfig" row of the bill ("billformid").
        SERVICES.put("mscommon.LotMainFileService.isUseLotMainFile", a -> Boolean.TRUE.equals(Store.get().context("lotmainfile")));
        SERVICES.put("mscommon.LotMainFileService.getUnqctrl",
                a -> Store.get().context("lotunqctrl") == null ? 1 : ((Number) Store.get().context("lotunqctrl")).intValue());
        SERVICES.put("mscommon.LotMainFileService.getLotMainFileBillConfigByBillAndLotNum", a -> {
            java.util.Set<DynamicObject> configs = new java.util.LinkedHashSet<>();
            for (DynamicObject c : Store.get().rows("bd_lotbillconfig")) {
                if (Values.same(c.get("billformid"), a[0]) && Values.same(c.get("lotnumfield"), a[3])) {
                    configs.add(c);
                }
            }
            return configs;
        });
    }

    private static Map<String, Object> generateBill(String barcode, String srcEntity, String targetEntity) {
        Map<String, Object> result = new HashMap<>();
        String srcEntryKey = null;
        for (DynamicProperty p : Store.get().type(srcEntity).getPropertyMap().values()) {
            if (p instanceof EntryProp && srcEntryKey == null) {
                srcEntryKey = p.getName();
            }
        }
        QFilter filter = new QFilter("billno", "=", barcode).and("billstatus", "=", "C");
        DynamicObject bill = srcEntryKey == null ? null : Botp.push(srcEntity, srcEntryKey, new QFilter[] {filter}, targetEntity);
        if (bill == null || bill.getDynamicObjectCollection("billentry").isEmpty()) {
            result.put("isSuccess", false);
            result.put("message", "条码【" + barcode + "】没有对应的已审核单据。");
            return result;
        }
        OperationServiceHelper.executeOperate("save", targetEntity, new DynamicObject[] {bill}, null);
        result.put("isSuccess", true);
        result.put("outBillId", bill.getPkValue());
        return result;
    }

    private Services() {
    }

    public static void register(String name, Function<Object[], Object> service) {
        SERVICES.put(name, service);
    }

    public static Object invoke(String name, Object[] params) {
        Function<Object[], Object> service = SERVICES.get(name);
        if (service == null) {
            throw new IllegalStateException("the stand-in has no service " + name);
        }
        return service.apply(params);
    }
}
