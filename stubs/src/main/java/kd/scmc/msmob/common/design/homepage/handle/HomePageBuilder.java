// Stand-in for another module's class kd.scmc.msmob.common.design.homepage.handle.HomePageBuilder: builds a home page region by region.
package kd.scmc.msmob.common.design.homepage.handle;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.metadata.form.ContainerAp;
import kd.scmc.msmob.common.design.homepage.region.RegionRelationShip;
import kd.scmc.msmob.pojo.CardData;

public class HomePageBuilder {

    private final IFormView view;

    private List<RegionRelationShip> regions = new ArrayList<>();

    public HomePageBuilder(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public void setRegions(List<RegionRelationShip> regions) {
        this.regions = regions;
    }

    /** Builds each region, in order, into its container; the page shows the cards of all its regions. */
    public void build() {
        CardData setting = new CardData();
        for (RegionRelationShip region : regions) {
            setting.add(region.getContainerName());
        }
        for (RegionRelationShip region : regions) {
            ContainerAp<?> container = new ContainerAp<>();
            container.setKey(region.getContainerName());
            region.buildControl(container, setting, view);
        }
    }
}
