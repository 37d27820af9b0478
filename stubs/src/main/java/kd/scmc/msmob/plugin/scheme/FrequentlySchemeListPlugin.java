// Stand-in for another module's page frequently_scheme_list: the user's saved schemes of a report, to pick one.
package kd.scmc.msmob.plugin.scheme;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.standin.Store;

/** Lists the current user's schemes ("msmob_scheme") of the form named "schemetype"; a tapped one's id goes back to the opener. */
public class FrequentlySchemeListPlugin extends AbstractMobFormPlugin implements RowClickEventListener {

    @Override
    public void registerListener(EventObject e) {
        this.<CardEntry>getControl("entryentity").addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object formKey = getView().getFormShowParameter().getCustomParam("schemetype");
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject scheme : Store.get().rows("msmob_scheme")) {
            if (scheme.getLong("user") == userId && scheme.getString("formkey").equals(formKey)) {
                int row = getModel().createNewEntryRow("entryentity");
                getModel().setValue("scheme", scheme.getPkValue(), row);
                getModel().setValue("schemename", scheme.getString("schemename"), row);
            }
        }
    }

    @Override
    public void entryRowClick(RowClickEvent e) {
        DynamicObject scheme = (DynamicObject) getModel().getValue("scheme", e.getRow());
        getView().returnDataToParent(scheme.getPkValue());
        getView().close();
    }
}
