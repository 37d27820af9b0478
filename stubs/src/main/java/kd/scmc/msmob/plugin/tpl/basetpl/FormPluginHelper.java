// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.FormPluginHelper: moves an entry page along the rows of its bill.
package kd.scmc.msmob.plugin.tpl.basetpl;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.VisitingContext;

public class FormPluginHelper {

    /**
     * The new row ("goupop" the previous, "godownuo" the next) of the entry whose row the page visits
     * (the first mapped one for a bill page), kept in the page cache under "row"; -1 at either end or
     * for another key.
     */
    public static <P extends AbstractFormPlugin & IMobilePage> int goPreviousOrGoNext(P plugin, String key) {
        if (!"goupop".equals(key) && !"godownuo".equals(key)) {
            return -1;
        }
        int row = Integer.parseInt(plugin.getPageCache().get("row"));
        VisitingContext visiting = plugin.getVisitingContext();
        String pcEntryKey = visiting.getVisitedEntryKey() != null ? visiting.getVisitedEntryKey()
                : plugin.getDataSourceConfig().getEntryMappingRelationships().get(0).getPcEntryKey();
        int size = visiting.getEntryRows(EntityCacheHelper.getPcEntityFromCache(plugin), pcEntryKey).size();
        int next = "goupop".equals(key) ? row - 1 : row + 1;
        if (next < 0 || next >= size) {
            plugin.getView().showTipNotification(next < 0
                    ? ResManager.loadKDString("已经是第一条。", "FormPluginHelper_0", "scmc-msmob")
                    : ResManager.loadKDString("已经是最后一条。", "FormPluginHelper_1", "scmc-msmob"));
            return -1;
        }
        plugin.getPageCache().put("row", String.valueOf(next));
        return next;
    }
}
