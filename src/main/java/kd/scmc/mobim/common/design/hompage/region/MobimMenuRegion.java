/*
 * Menu region for the inventory home page whose permission map comes from the shared app-home
 * permission helper.
 */
package kd.scmc.mobim.common.design.hompage.region;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.scmc.mobim.business.helper.AppHomePermissionHelper;
import kd.scmc.msmob.common.design.homepage.region.MenuRegion;

public class MobimMenuRegion extends MenuRegion {

    public MobimMenuRegion(String parentContainerName, String containerName, String homePageCardKey,
                           String morePageCardKey, IFormView view) {
        super(parentContainerName, containerName, homePageCardKey, morePageCardKey,view);
    }
    /**
     * Builds a region with no container or card keys, for use where only the view is needed.
     */
    public MobimMenuRegion(IFormView view) {
        super(null,null,null,null,view);
    }

    /**
     * Returns the helper's permission map unchanged.
     */
    public Map<String, Boolean> checkPermission() {
        return AppHomePermissionHelper.checkPermission(getView());
    }
}
