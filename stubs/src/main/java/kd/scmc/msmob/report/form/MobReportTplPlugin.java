// Stand-in for another module's class kd.scmc.msmob.report.form.MobReportTplPlugin: the template of a mobile report page.
package kd.scmc.msmob.report.form;

import kd.bos.form.plugin.AbstractMobFormPlugin;

public abstract class MobReportTplPlugin extends AbstractMobFormPlugin {

    /** The key the report's schemes are kept under. */
    public abstract String getReportFormKey();
}
