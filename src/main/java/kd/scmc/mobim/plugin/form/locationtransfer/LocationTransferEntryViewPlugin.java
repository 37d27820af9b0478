/*
 * Backs the read-only entry page of the location-transfer bill and shows the lot number and
 * outgoing location alongside the fields the parent view plugin supplies.
 */
package kd.scmc.mobim.plugin.form.locationtransfer;

import java.util.ArrayList;
import java.util.List;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;

/**
 * 移仓单据分录查看插件
 *
 */
public class LocationTransferEntryViewPlugin extends MobImBillEntryViewPlugin
        implements ILocationTransBillPagePlugin {

    /** 移出货位 */
    private static final String OUTLOCATION = "outlocation";

    @Override
    public List<String> getFieldKeys() {
        // Same ordering as the edit page: lot number and outgoing location first, then the
        // parent's keys.
        List<String> fieldKeys = super.getFieldKeys();

        List<String> keys = new ArrayList<>(8);
        keys.add("lotnumber");
        keys.add("outlocation");
        keys.addAll(fieldKeys);
        return keys;
    }

}
