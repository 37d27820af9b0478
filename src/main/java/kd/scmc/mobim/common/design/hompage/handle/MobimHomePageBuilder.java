/*
 * Assembles the mobile inventory home page by handing the base builder an ordered list of five
 * regions. These are default data, to-do counts, menu, data analysis and an overall parent region.
 * All share the "mobim_homepage_v4" card key. The menu and parent regions also take
 * "mobim_commonapp" as their second page key.
 */
package kd.scmc.mobim.common.design.hompage.handle;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.scmc.mobim.common.design.hompage.region.MobimDataAnalysisRegion;
import kd.scmc.mobim.common.design.hompage.region.MobimMenuRegion;
import kd.scmc.mobim.common.design.hompage.region.MobimToDoBusinessRegion;
import kd.scmc.msmob.common.design.homepage.handle.HomePageBuilder;
import kd.scmc.msmob.common.design.homepage.region.HomePageBuildDefaultDataRegion;
import kd.scmc.msmob.common.design.homepage.region.HomePageParentRegion;
import kd.scmc.msmob.common.design.homepage.region.RegionRelationShip;

/**
 * Builds the regions of the mobile inventory home page.
 */
public class MobimHomePageBuilder extends HomePageBuilder {

    /**
     * Card key passed to every region as its home-page card.
     */
    public static final String MOBIM_HOMEPAGE_V_4 = "mobim_homepage_v4";
    public static final String MOBIM_COMMONAPP = "mobim_commonapp";

    public MobimHomePageBuilder(IFormView view) {
        super(view);
        // The initial capacity of 4 is below the five regions added, so the list simply grows.
        List<RegionRelationShip> homePageRelationships = new ArrayList<>(4);
        homePageRelationships.add(new HomePageBuildDefaultDataRegion("flexpanelap", "flexpanelap",
                MOBIM_HOMEPAGE_V_4));
        // Regions built after super(view) can use getView(), because the view is already stored.
        homePageRelationships.add(new MobimToDoBusinessRegion("todostatisticsflex", "todobusinesscard",
                MOBIM_HOMEPAGE_V_4, getView()));
        homePageRelationships.add(new MobimMenuRegion("mblockmenuap", "commappflex", MOBIM_HOMEPAGE_V_4,
                MOBIM_COMMONAPP, getView()));
        homePageRelationships.add(new MobimDataAnalysisRegion("afterbusinessflex", "afterbusinessflex",
                MOBIM_HOMEPAGE_V_4, getView()));
        // The parent region takes this builder itself, along with both page keys.
        homePageRelationships.add(new HomePageParentRegion("overallflex", MOBIM_HOMEPAGE_V_4,
                MOBIM_COMMONAPP, this,getView()));
        // The list order is the order in which regions are registered with the base builder.
        this.setRegions(homePageRelationships);
    }
}
