/*
 * Lists the current user's saved filter schemes on a mobile page and sends the chosen scheme's
 * filter back to the calling page. When the page's data is created, the card entry is cleared, one
 * empty row is made for each scheme (at most 1000), the first 20 rows are filled, and the row
 * total is cached for later pager clicks to reuse. Clicking a row marks that scheme as the
 * selected one, saves it, returns its built filter to the parent and closes the page. The "new"
 * and "modify" operations open a floating condition form, and that form's close callback decides
 * whether to return a filter, refresh the list or close.
 */
package kd.scmc.mobim.plugin.form.invquery;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.mobim.business.helper.SieveFilterHelper;
import kd.scmc.mobim.business.helper.SieveOpHelper;

/**
 * @Description: 筛选方案列表界面插件
 */
public class SieveSchemeMFormPlugin extends AbstractMobFormPlugin
        implements PagerClickListener, RowClickEventListener {
    /**
     * Hooks this plugin onto the "entryentity" card entry as both pager and row-click listener;
     * without this, pagerClick and entryRowClick are never called.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        CardEntry entry = this.getControl("entryentity");
        entry.addPagerClickListener(this);
        entry.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initSieveScheme();
    }

    /**
     * Builds the first page of the list; it must run before any pager click, because pagerClick
     * reads the row total that is cached here.
     */
    private void initSieveScheme() {
        IDataModel model = this.getModel();
        IPageCache pageCache = getPageCache();

        int currEntryRowCount = model.getEntryRowCount("entryentity");
        // Existing rows are deleted first, so running this again rebuilds the list instead of
        // appending to it.
        if (currEntryRowCount > 0) {
            model.deleteEntryData("entryentity");
        }

        Long currUserId = UserServiceHelper.getCurrentUserId();
        QFilter qFilter = new QFilter("creator", QCP.equals, currUserId);
        // Only the size of the returned map is used here, as the count of schemes created by the
        // current user.
        Map<Object, DynamicObject> sieveSchemes =
                BusinessDataServiceHelper.loadFromCache("mobim_sieveschemestore", "id", qFilter.toArray());
        int totalRowCount = sieveSchemes.size();
        if (totalRowCount == 0)
            return;

        // Caps the list at 1000 rows; with 1500 schemes, 1000 rows are created and the rest can
        // never be paged to.
        if (totalRowCount > 1000) {
            totalRowCount = 1000;
        }
        // Every row is created up front, so each page later writes into rows that already exist at
        // fixed indexes.
        model.batchCreateNewEntryRow("entryentity", totalRowCount);
        // Fills page 1 with a page size of 20, which covers rows 0 to 19.
        queryAndSetInvData(model, qFilter, 1, 20, totalRowCount);

        // The total is stored as a string and only when at least one scheme exists, because the
        // method returns early on zero.
        pageCache.put("totalrowcount", String.valueOf(totalRowCount));
    }

    /**
     * Loads one page of the user's schemes, with the selected scheme first and the rest
     * newest-modified first, and writes their ids into the matching block of pre-created rows.
     */
    public void queryAndSetInvData(IDataModel model, QFilter qFilter, int currPageNum, int pageSize, int totalRowCount) {
        // 分页查询筛选方案数据
        DynamicObject[] sieveSchemes = BusinessDataServiceHelper.load("mobim_sieveschemestore",
                "id", qFilter.toArray(), "isselected desc,modifytime desc", currPageNum - 1, pageSize);

        // The first row of a page is pageSize times (page - 1); for example, page 3 with 20 rows
        // per page starts at row 40 and fills rows 40 to 59.
        int startRowIndex = pageSize * (currPageNum - 1);
        for (DynamicObject sieveScheme : sieveSchemes) {
            // Stops at the capped total; with a total of 1000, page 50 of size 20 fills rows 980
            // to 999 and nothing beyond them.
            if (startRowIndex > totalRowCount - 1) {
                break;
            }
            Long id = sieveScheme.getLong("id");
            // A null or zero id is skipped without advancing the row index, so the rows that are
            // filled stay contiguous.
            if (id == null || id.equals(0L))
                continue;

            model.setValue("sievescheme", id, startRowIndex);
            startRowIndex++;
        }
    }

    /**
     * Rebuilds the same creator filter that initSieveScheme used and reuses its cached, capped
     * total, so each page lands in the correct block of rows.
     */
    @Override
    public void pagerClick(PagerClickEvent e) {
        IPageCache pageCache = getPageCache();

        // 获取当前点击的分页页号
        int currentPageIndex = e.getCurrentPageIndex();
        // 获取需要展示的结果行集数量
        int pageRows = e.getPageRows();

        Long currUserId = UserServiceHelper.getCurrentUserId();
        QFilter qFilter = new QFilter("creator", QCP.equals, currUserId);

        String totalRow = pageCache.get("totalrowcount");
        int totalRowCount = Integer.parseInt(totalRow);
        queryAndSetInvData(this.getModel(), qFilter, currentPageIndex, pageRows, totalRowCount);
    }

    /**
     * Makes the clicked scheme the user's selected scheme, then returns its filter to the parent
     * page with hasscheme set to true.
     */
    @Override
    public void entryRowClick(RowClickEvent e) {
        IFormView view = getView();

        int rowIndex = e.getRow();
        Map<String, String> filterMap = new HashMap<>();
        DynamicObject sieveSchemeObj = (DynamicObject) getModel().getValue("sievescheme", rowIndex);
        Long sieveId = sieveSchemeObj.getLong("id");

        // 设置筛选方案被选中
        List<DynamicObject> updSieveSchemes = new ArrayList<>(10);
        QFilter idFilter = new QFilter("id", QCP.equals, sieveId);
        String allFields = SieveOpHelper.getAllFields();
        // Reloads the full record with all fields, because the row only holds the scheme reference
        // and both the update and the filter build need every field.
        DynamicObject sieveScheme = BusinessDataServiceHelper.loadSingle("mobim_sieveschemestore",
                allFields, idFilter.toArray());
        // 获取当前筛选方案是否被选中
        boolean isSelected = sieveScheme.getBoolean("isselected");
        // Changes are made only when the scheme is not already selected; the user's previously
        // selected scheme, if there is one, is cleared so that at most one stays selected.
        if (!isSelected) {
            Long currUserId = UserServiceHelper.getCurrentUserId();
            QFilter isSelectFilter = new QFilter("creator", QCP.equals, currUserId);
            isSelectFilter.and("isselected", QCP.equals, true);
            DynamicObject isSelSieveScheme = BusinessDataServiceHelper.loadSingle("mobim_sieveschemestore",
                    allFields, isSelectFilter.toArray());
            if (isSelSieveScheme != null) {
                isSelSieveScheme.set("isselected", false);
                updSieveSchemes.add(isSelSieveScheme);
            }
            sieveScheme.set("isselected", true);
            // Stamping modifytime keeps this scheme at the front of the "isselected desc,
            // modifytime desc" ordering.
            sieveScheme.set("modifytime", new Date());
            updSieveSchemes.add(sieveScheme);
        }
        int updSize = updSieveSchemes.size();
        // Saves only when something changed; a click on the already selected scheme writes
        // nothing.
        if (updSize > 0) {
            SieveOpHelper.updSchemeData(updSieveSchemes.toArray(new DynamicObject[updSize]));
        }

        String mainFilter = SieveFilterHelper.buildQFilter(sieveScheme);
        filterMap.put("sieveFilter", mainFilter);
        filterMap.put("hasscheme", Boolean.TRUE.toString());

        // The data is handed to the parent before the view is closed, so the parent receives it in
        // its close callback.
        view.returnDataToParent(filterMap);
        view.close();
    }

    /**
     * Only the "new" and "modify" operation keys open a form; every other key is ignored.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        switch (operateKey) {
            case "new":
                // 打开新增筛选条件界面
                openAddSieveCditPage();
                break;
            case "modify":
                // 打开修改筛选条件界面
                openUpdSieveCditPage();
                break;
            default:
                break;
        }
    }

    private void openAddSieveCditPage() {
        IFormView view = this.getView();

        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("opType", "add");
        showParameter.setCloseCallBack(new CloseCallBack(this, "addsievecditcb"));
        showParameter.setFormId("mobim_sievedata");
        view.showForm(showParameter);
    }

    /**
     * Opens the condition form for the scheme in the current entry row and prefills it through the
     * custom parameters.
     */
    private void openUpdSieveCditPage() {
        IFormView view = this.getView();
        IDataModel model = getModel();

        MobileFormShowParameter showParameter = getFormShowParameter(model, "update");
        showParameter.setCloseCallBack(new CloseCallBack(this, "updsievecditcb"));
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("mobim_sievedata");
        view.showForm(showParameter);
    }

    /**
     * Builds the parameters opType, sieveid and schemename, plus one entry per saved condition,
     * keyed by its field key and holding a map of datatype and value; a repeated field key
     * overwrites the earlier one.
     */
    private MobileFormShowParameter getFormShowParameter(IDataModel model, String opType) {
        int currRowIndex = model.getEntryCurrentRowIndex("entryentity");
        Map<String, Object> cusParams = new HashMap<>(16);
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        DynamicObject sieveObj = (DynamicObject) model.getValue("sievescheme", currRowIndex);
        long sieveId = sieveObj.getLong("id");
        String schemeName = sieveObj.getString("name");
        cusParams.put("opType", opType);
        cusParams.put("sieveid", sieveId);
        cusParams.put("schemename", schemeName);

        QFilter idFilter = new QFilter("id", QCP.equals, sieveId);
        // The cached full record is loaded because the list row does not carry the condition
        // entries.
        DynamicObject sieveSchemeObj = BusinessDataServiceHelper.loadSingleFromCache("mobim_sieveschemestore",
                idFilter.toArray());
        DynamicObjectCollection entryObjs = sieveSchemeObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject entryObj : entryObjs) {
            Map<String, String> sieveDataMap = new HashMap<>(16);
            String fieldKey = entryObj.getString("sievefieldkey");
            String fieldType = entryObj.getString("sievefieldtype");
            String fieldValue = entryObj.getString("sievefieldvalue_tag");
            sieveDataMap.put("datatype", fieldType);
            sieveDataMap.put("value", fieldValue);
            cusParams.put(fieldKey, sieveDataMap);
        }
        showParameter.setCustomParams(cusParams);
        return showParameter;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        IFormView view = getView();
        String actionId = e.getActionId();
        Map<String, String> returnData = (Map<String, String>) e.getReturnData();
        // A sub-page closed without saving or deleting returns nothing.
        if (returnData == null) {
            return;
        }
        String opType = returnData.get("opType");
        // The action id shows which form closed: the add form always returns a saved filter, while
        // the update form reports either "delete" or "update".
        switch (actionId) {
            case "updsievecditcb":
                // Any opType other than delete or update leaves this page open and unchanged.
                if ("delete".equals(opType)) {
                    deleteSieveScheme(view);
                } else if ("update".equals(opType)) {
                    saveCloseCallback(returnData, view);
                }
                break;
            case "addsievecditcb":
                saveCloseCallback(returnData, view);
                break;
            default:
                break;
        }
    }

    /**
     * If the user has no schemes left, the parent is told hasscheme is false and the page closes;
     * otherwise the "refresh" operation reloads the list and the selection.
     */
    private void deleteSieveScheme(IFormView view) {
        Long currUserId = UserServiceHelper.getCurrentUserId();
        QFilter qFilter = new QFilter("creator", QCP.equals, currUserId);
        boolean isExists = QueryServiceHelper.exists("mobim_sieveschemestore", qFilter.toArray());
        if (!isExists) {
            Map<String, String> filterMap = new HashMap<>(16);
            filterMap.put("hasscheme", Boolean.FALSE.toString());
            view.returnDataToParent(filterMap);
            view.close();
            return;
        }
        // 刷新启用的筛选方案及方案列表
        this.getView().invokeOperation("refresh");
    }

    /**
     * Passes the sub-form's filter and its lot number, base quantity, production date and expiry
     * date ranges to the parent. A key the sub-form did not return is passed on as null.
     */
    private void saveCloseCallback(Map<String, String> returnData, IFormView view) {
        Map<String, String> filterMap = new HashMap<>(16);
        String qFilter = returnData.get("sieveFilter");
        filterMap.put("sieveFilter", qFilter);
        filterMap.put("hasscheme", returnData.get("hasscheme"));
        filterMap.put("lotnumber", returnData.get("lotnumber"));
        filterMap.put("baseqtyfrom", returnData.get("baseqtyfrom"));
        filterMap.put("baseqtyto", returnData.get("baseqtyto"));
        filterMap.put("prodatefrom", returnData.get("prodatefrom"));
        filterMap.put("prodateto", returnData.get("prodateto"));
        filterMap.put("expirydatefrom", returnData.get("expirydatefrom"));
        filterMap.put("expirydateto", returnData.get("expirydateto"));

        view.returnDataToParent(filterMap);
        view.close();
    }
}
