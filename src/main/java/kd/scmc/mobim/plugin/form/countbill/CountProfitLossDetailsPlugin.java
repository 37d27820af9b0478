/*
 * Fills the profit/loss details page from the JSON list that the parent view cached under
 * mobim_profitlossdetails. It empties the profit and loss entries, then walks each map. When
 * gainqty is above zero it adds a profitentryentity row, and when lossqty is above zero it adds a
 * lossentryentity row; both rows get the map's material, unit, warehouse and location. One map can
 * therefore give a profit row, a loss row, both or neither. The parent must have stored the list
 * before this form opens.
 */
package kd.scmc.mobim.plugin.form.countbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;

public class CountProfitLossDetailsPlugin extends AbstractMobBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        // The list is read from the parent view's page cache, not this page's own, and the key
        // must match the one CountBillViewPlugin writes.
        IPageCache pageCache = this.getView().getParentView().getPageCache();
        String cache = pageCache.get("mobim_profitlossdetails");
        // The JSON is parsed as a raw List, so each element is a map and its values are whatever
        // fastjson decoded from the text.
        List<Map<String, Object>> list = JSON.parseObject(cache, List.class);
        IDataModel model = this.getModel();
        int size = list.size();
        // Both entries are cleared first, so the rows on the page come only from this list.
        model.deleteEntryData("profitentryentity");
        model.deleteEntryData("lossentryentity");
        for (int i = 0; i < size; i++) {
            Map<String, Object> map = list.get(i);
            // （盈亏明细:【"material", "unit", "warehouse", "location", "gainqty", "lossqty"】）
            Object material = map.get("material");
            Object unit = map.get("unit");
            Object warehouse = map.get("warehouse");
            Object location = map.get("location");
            Object gainQty = map.get("gainqty");
            Object lossQty = map.get("lossqty");
            // A missing quantity reads 0. Zero or negative gains add no profit row.
            if (BigDecimal.ZERO.compareTo(new BigDecimal(String.valueOf(gainQty == null ? 0 : gainQty))) < 0) {
                // createNewEntryRow returns the new row's index, and every setValue below writes
                // into that row.
                int row = model.createNewEntryRow("profitentryentity");
                model.setValue("material", material, row);
                model.setValue("unit", unit, row);
                model.setValue("gainqty", gainQty, row);
                model.setValue("warehouse", warehouse, row);
                model.setValue("location", location, row);
            }
            // The loss side uses the same positive test but writes to the loss-prefixed field keys
            // of lossentryentity.
            if (BigDecimal.ZERO.compareTo(new BigDecimal(String.valueOf(lossQty == null ? 0 : lossQty))) < 0) {
                int index = model.createNewEntryRow("lossentryentity");
                model.setValue("lossmaterial", material, index);
                model.setValue("lossunit", unit, index);
                model.setValue("lossqty", lossQty, index);
                model.setValue("losswarehouse", warehouse, index);
                model.setValue("losslocation", location, index);

            }
        }
    }

}
