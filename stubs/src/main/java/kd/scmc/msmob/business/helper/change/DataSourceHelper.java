// Stand-in for another module's class kd.scmc.msmob.business.helper.change.DataSourceHelper: a page's field mapping, and a bill loaded into a page.
package kd.scmc.msmob.business.helper.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.pojo.DataSourceConfig;

public class DataSourceHelper {

    public static DataSourceConfig getDataSourceConfig(IMobilePage page) {
        return page.getDataSourceConfig();
    }

    /** Holds the bill as the page's bill and shows it; the stand-in's page always shows its model, whatever the flag. */
    public static void loadPcEntityToMobilePage(IMobilePage page, DynamicObject pcEntity, boolean updateView) {
        EntityCacheHelper.savePcEntityToPageCache(page.getPcEntityStorageView(), pcEntity);
        page.showPcEntity(pcEntity);
    }
}
