package kd.scmc.mobim.plugin.form.transdirbill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.scmc.mobim.business.helper.VisibleAbilityHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;

public class TransApplyBillEntryViewPlugin extends EntryEditTplPlugin {

    /**
     * Entry fields handed to the template base class through getFieldKeys; transfer type, quantity
     * and unit plus the out and in org, warehouse and location.
     */
    private static final String[] MODEL_FIELD_KEYS = new String[]{
            "billid", "pcentitykey", "material", "transtype", "qty", "unit", "outorg", "warehouse", "location",
            "inorg", "inwarehouse", "inlocation"};

    public String getEntryEntity() {
        return "entryentity";
    }

    public List<String> getFieldKeys() {
        return Arrays.asList(MODEL_FIELD_KEYS);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after super.afterBindData so the visibility rules see the bound model values.
        VisibleAbilityHelper visibleAbilityHelper = new VisibleAbilityHelper(getView(), getModel());
        visibleAbilityHelper.setVisibleAbility();
    }

}
