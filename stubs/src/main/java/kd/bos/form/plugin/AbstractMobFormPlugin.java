// Stand-in for the platform class kd.bos.form.plugin.AbstractMobFormPlugin: a plug-in of a mobile form.
package kd.bos.form.plugin;

import java.util.EventObject;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {

    /** The stand-in's own: the user pulls the form down to refresh it. */
    public void pullRefresh(EventObject e) {
    }
}
