// Stand-in for another module's interface kd.scmc.msmob.business.helper.change.IMobilePage: a mobile page that shows a bill held in a page cache.
package kd.scmc.msmob.business.helper.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scmc.msmob.pojo.DataSourceConfig;

public interface IMobilePage {

    IFormView getView();

    /** The bill entity the page shows. */
    String getPcEntityKey();

    /** The page whose cache holds the bill: the bill page itself, or the bill page an entry page was opened from. */
    IFormView getPcEntityStorageView();

    /** The field mapping of the bill page. */
    DataSourceConfig getDataSourceConfig();

    /** Puts the bill's values into the page's model (and its bill page's, for an entry page). */
    void showPcEntity(DynamicObject pcEntity);

    /** The rows of the bill's entries that the page visits; a bill page visits none. */
    default VisitingContext getVisitingContext() {
        return new VisitingContext();
    }
}
