// Stand-in for another module's class kd.scmc.msmob.common.design.homepage.region.HomePageBuildDefaultDataRegion: the region of a home page's default data.
package kd.scmc.msmob.common.design.homepage.region;

public class HomePageBuildDefaultDataRegion extends RegionRelationShip {

    public HomePageBuildDefaultDataRegion(String parentContainerName, String containerName, String homePageCardKey) {
        super(parentContainerName, containerName, homePageCardKey, null);
    }
}
