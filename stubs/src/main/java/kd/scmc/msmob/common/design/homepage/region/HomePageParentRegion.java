// Stand-in for another module's class kd.scmc.msmob.common.design.homepage.region.HomePageParentRegion: the container that holds a home page's regions.
package kd.scmc.msmob.common.design.homepage.region;

import kd.bos.form.IFormView;
import kd.scmc.msmob.common.design.homepage.handle.HomePageBuilder;

public class HomePageParentRegion extends RegionRelationShip {

    public HomePageParentRegion(String containerName, String homePageCardKey, String morePageCardKey, HomePageBuilder builder,
            IFormView view) {
        super(null, containerName, homePageCardKey, view);
    }
}
