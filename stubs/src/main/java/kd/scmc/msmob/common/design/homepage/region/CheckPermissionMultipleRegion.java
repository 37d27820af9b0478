// Stand-in for another module's class kd.scmc.msmob.common.design.homepage.region.CheckPermissionMultipleRegion: a region of cards, each shown only with its right.
package kd.scmc.msmob.common.design.homepage.region;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.metadata.form.ContainerAp;
import kd.scmc.msmob.pojo.CardData;

public class CheckPermissionMultipleRegion extends RegionRelationShip {

    public CheckPermissionMultipleRegion(String parentContainerName, String containerName, String homePageCardKey, IFormView view) {
        super(parentContainerName, containerName, homePageCardKey, view);
    }

    /** Control key to whether the user may see it. */
    public Map<String, Boolean> checkPermission() {
        return new HashMap<>(0);
    }

    /** Shows the controls the user may see and hides the others. */
    @Override
    public void buildControl(ContainerAp<?> homePageContainer, CardData setting, IFormView view) {
        checkPermission().forEach((key, visible) -> getView().setVisible(visible, key));
    }
}
