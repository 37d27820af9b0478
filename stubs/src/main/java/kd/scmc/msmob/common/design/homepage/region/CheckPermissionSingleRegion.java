// Stand-in for another module's class kd.scmc.msmob.common.design.homepage.region.CheckPermissionSingleRegion: a region that one right opens.
package kd.scmc.msmob.common.design.homepage.region;

import kd.bos.form.IFormView;

public class CheckPermissionSingleRegion extends RegionRelationShip {

    public CheckPermissionSingleRegion(String parentContainerName, String containerName, String homePageCardKey, IFormView view) {
        super(parentContainerName, containerName, homePageCardKey, view);
    }

    public Boolean singleCheckPermission() {
        return Boolean.TRUE;
    }
}
