// Stand-in for another module's class kd.scmc.msmob.business.helper.EntityCacheHelper: keeps the bill a mobile page works on, per page.
package kd.scmc.msmob.business.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.bos.standin.Store;
import kd.scmc.msmob.business.helper.change.IMobilePage;

/**
 * A page's bill is held by the page's id; a page without one reads its opener's. The page's cache
 * also keeps the bill as text, under "pcEntityCache".
 */
public class EntityCacheHelper {

    private static final Map<String, DynamicObject> BILLS = new HashMap<>();

    public static void savePcEntityToPageCache(IFormView view, DynamicObject pcEntity) {
        BILLS.put(view.getPageId(), pcEntity);
        view.getPageCache().putBigObject("pcEntityCache",
                DynamicObjectSerializeUtil.serialize(new Object[] {pcEntity}, pcEntity.getDynamicObjectType()));
    }

    /** The bill; a copy when the page asked is not the one on screen, as another page's cache holds it serialized. */
    public static DynamicObject getPcEntityFromCache(IFormView view, String pcEntityKey) {
        DynamicObject bill = find(view, pcEntityKey);
        boolean onScreen = !(view instanceof FormView) || ((FormView) view).getSession().current() == view;
        return bill == null || onScreen ? bill : Store.copy(bill);
    }

    private static DynamicObject find(IFormView view, String pcEntityKey) {
        for (IFormView v = view; v != null; v = v.getParentView()) {
            DynamicObject bill = BILLS.get(v.getPageId());
            if (bill != null && (pcEntityKey == null || pcEntityKey.equals(bill.getDataEntityType().getName()))) {
                return bill;
            }
        }
        return null;
    }

    /** The stand-in's own: the bill of the page with the given id. */
    public static DynamicObject getPcEntityByPageId(String pageId) {
        return BILLS.get(pageId);
    }

    public static DynamicObject getPcEntityFromCache(IMobilePage page) {
        return find(page.getPcEntityStorageView(), page.getPcEntityKey());
    }

    /** A stored bill, loaded afresh. */
    public static DynamicObject getPcEntityObject(Object billId, String pcEntityKey) {
        return BusinessDataServiceHelper.loadSingle(billId, pcEntityKey);
    }

    public static boolean isNew(Long billId) {
        return billId == null || billId == 0L;
    }

    /** The entry row an entry page works on. */
    public static int getVisitingEntryIndex(IFormView view) {
        return Integer.parseInt(view.getPageCache().get("row"));
    }

    public static void onPluginDestroyed(IMobilePage page) {
        BILLS.remove(page.getView().getPageId());
    }
}
