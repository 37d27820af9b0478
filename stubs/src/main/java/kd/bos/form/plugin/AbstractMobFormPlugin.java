// Stand-in for the platform class kd.bos.form.plugin.AbstractMobFormPlugin: a plug-in of a mobile form.
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
