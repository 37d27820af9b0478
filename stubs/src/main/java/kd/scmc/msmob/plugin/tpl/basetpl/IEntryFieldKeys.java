// Stand-in for another module's interface kd.scmc.msmob.plugin.tpl.basetpl.IEntryFieldKeys: a page that names the fields it shows.
package kd.scmc.msmob.plugin.tpl.basetpl;

import java.util.List;

public interface IEntryFieldKeys {

    List<String> getFieldKeys();
}
