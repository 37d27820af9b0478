// Stand-in for another module's class kd.scmc.msmob.common.design.homepage.region.RegionRelationShip: one region of a home page.
package kd.scmc.msmob.common.design.homepage.region;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.ContainerAp;
import kd.scmc.msmob.pojo.CardData;

public abstract class RegionRelationShip {

    private final String containerName;

    private final IFormView view;

    protected RegionRelationShip(String parentContainerName, String containerName, String homePageCardKey, IFormView view) {
        this.containerName = containerName;
        this.view = view;
    }

    public String getContainerName() {
        return containerName;
    }

    public IFormView getView() {
        return view;
    }

    /** The id of the org chosen on the page, or null. */
    public Long getOrgId() {
        DynamicObject org = (DynamicObject) view.getModel().getValue("org");
        return org == null ? null : (Long) org.getPkValue();
    }

    /** Whether the page shows this region's card. */
    public boolean isPresent(CardData setting) {
        return setting != null && setting.contains(containerName);
    }

    public void buildControl(ContainerAp<?> homePageContainer, CardData setting, IFormView view) {
    }
}
