// Stand-in for another module's interface kd.scmc.msmob.service.mservice.baseset.IDataSourceConfigService: the field mapping of a mobile form.
package kd.scmc.msmob.service.mservice.baseset;

import kd.scmc.msmob.pojo.DataSourceConfig;

public interface IDataSourceConfigService {

    DataSourceConfig getDataSourceConfig(String mobFormKey);
}
