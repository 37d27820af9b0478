// Stand-in for another module's class kd.scmc.msmob.common.design.homepage.region.MenuRegion: the menus of a home page.
package kd.scmc.msmob.common.design.homepage.region;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.metadata.form.ContainerAp;
import kd.scmc.msmob.pojo.CardData;

public class MenuRegion extends RegionRelationShip {

    public MenuRegion(String parentContainerName, String containerName, String homePageCardKey, String morePageCardKey,
            IFormView view) {
        super(parentContainerName, containerName, homePageCardKey, view);
    }

    /** Menu key to whether the user may see it. */
    public Map<String, Boolean> checkPermission() {
        return new HashMap<>(0);
    }

    /** Shows the menus the user may use and hides the others. */
    @Override
    public void buildControl(ContainerAp<?> homePageContainer, CardData setting, IFormView view) {
        checkPermission().forEach((key, visible) -> getView().setVisible(visible, key));
    }
}
