// Stand-in for another module's interface kd.scmc.msmob.business.helper.change.IMobilePage: a mobile page that shows a bill held in a page cache.
package kd.scmc.msmob.business.helper.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.service.mservice.baseset.impl.DataSourceConfigServiceImpl;

public interface IMobilePage {

    IFormView getView();

    /** The page whose cache holds the bill: the bill page itself, or the bill page an entry page was opened from. */
    IFormView getPcEntityStorageView();

    /** The form whose field mapping the page uses: the page that holds the bill. */
    default String getDatasourceConfigMobileKey() {
        return getPcEntityStorageView().getFormShowParameter().getFormId();
    }

    /** The field mapping of the bill page. */
    default DataSourceConfig getDataSourceConfig() {
        return new DataSourceConfigServiceImpl().getDataSourceConfig(getDatasourceConfigMobileKey());
    }

    /** The bill entity the page shows. */
    default String getPcEntityKey() {
        return getDataSourceConfig().getPcEntityKey();
    }

    /** Whether the page shows the bill after a change; a page that shows its own copy of the rows does not. */
    default boolean isLoadPcEntityToMobilePage() {
        return true;
    }

    /** Puts the bill's values into the page's model (and its bill page's, for an entry page). */
    default void showPcEntity(DynamicObject pcEntity) {
    }

    /** The row of the bill's entry that a row of the page's entry shows: the same, unless the page shows a part of them. */
    default int getIndex(int index) {
        return index;
    }

    /** The rows of the bill's entries that the page visits; a bill page visits none. */
    default VisitingContext getVisitingContext() {
        return new VisitingContext();
    }
}
