// Stand-in for another module's class kd.scmc.msmob.report.filter.MobReportFilterTplPlugin: the template of a mobile report's filter page.
package kd.scmc.msmob.report.filter;

import kd.bos.form.plugin.AbstractMobFormPlugin;

public abstract class MobReportFilterTplPlugin extends AbstractMobFormPlugin {
}
