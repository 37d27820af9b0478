/*
 * Drives a mobile inventory workbench page: it shows or hides menu tiles according to the selected
 * stock organization and the user's permissions, opens the mobile bill forms behind each tile, and
 * handles barcode scans for two of the tiles. initialize fills two lookup tables, one from menu
 * key to permission keys and one from permission key to entity number and permission item id.
 * afterCreateNewData and later org changes call setOrg to pick a permitted org and cache the
 * user's org ids, then checkPermission and handleMenu judge every menu against those tables and
 * org-duty checks. Clicking a tile either opens a floating form carrying the org number and id, or
 * sends a scan command to the client. The scan result arrives later in customEvent, which reads
 * the org id and scan menu id that scanBarCode left in the page cache, routes the code to showBill
 * or invokeScanService, and both paths end in scanSkip, which opens an edit or a view form.
 */
package kd.scmc.mobim.plugin.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ai.util.JsonUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scmc.mobim.business.helper.InvokeScanHelper;
import kd.scmc.mobim.business.helper.OrgHelper;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.common.enums.BillStatusEnum;
import kd.scmc.mobim.common.utils.PropertyValueUtils;
import kd.scmc.msmob.common.utils.MetaUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @desc: 存货出入库移动工作台
 */
public class AppHomePlugin extends AbstractMobFormPlugin implements BeforeF7SelectListener {

    /**
     * Application id passed to PermissionHelper for every inventory-side check, both in
     * checkPermission and in checkInvQuery.
     */
    private static final String INV_APP_ID = "=9Q86DR2P+Q";

    /**
     * Entrusted application id used only for the two purchase-organization menus, in the
     * purchase-order check in handleMenuOrgType.
     */
    private static final String PM_APP_ID = "/JJVO8XV9MVB";

    /**
     * Database route used by setOrg to read the business-app configuration table.
     */
    private static final String ROUTE_META = "sys.meta";

    /**
     * Passed in the same entrusted-app parameter as PM_APP_ID, but for the two sales-organization
     * menus.
     */
    private static final String SM_APP_KEY = "sm";

    /**
     * 当前用户有权限的库存组织
     */
    private static final String USER_ORG_UNIT = "userOrgUnit";

    /**
     * Key names of the two-entry inner maps that setCheckPerm builds; checkPermission reads both
     * keys back for each permission key.
     */
    private static final String ENTITY_NUM = "entityNum";

    private static final String PERM_ITEM_ID = "permItemId";

    /**
     * Form opened when a scanned pick-out bill is saved and may be edited;
     * MOBIM_PRODUCEPICKOUTVIEW is used otherwise.
     */
    private static final String MOBIM_PRODUCEPICKOUTEDIT = "mobim_producepickoutedit";

    private static final String MOBIM_PRODUCEPICKOUTVIEW = "mobim_producepickoutview";

    /**
     * Page-cache key for the scan menu that started the current scan; customEvent needs it because
     * the scan result comes back in a separate request.
     */
    private static final String SCAN_MENU_ID = "scanMenuId";

    /**
     * 菜单及权限项集合，某些菜单有多个
     */
    private Map<String, HashSet<String>> menuPerms = new HashMap<>(12);

    /**
     * 所有权限项
     */
    private Map<String, Map<String, String>> permItems = new HashMap<>(12);

    /**
     * Every key here is registered as a click listener in registerListener and has a matching case
     * in click; a new tile must be added both here and there, or its clicks fall to the default
     * branch and do nothing.
     */
    private String[] button = {"out_order_list", "purrec_purin_add", "mobim_purinbill", "purorder_purinbill_add",
            "mobim_purreceivebill", "mobim_purreceivebilladd", "mobim_invquery",
            "mobim_materialreqbill", "mobim_otheroutbill", "mobim_otherinbill", "mobim_materialreqoutbill",
            "mobim_transinbill", "mobim_transoutbill", "mobim_transdirbill", "mobim_productinbill",
            "mobim_locationtransfer", "mobim_mdc_mftmanuinbill",
            "mobim_mdc_mftmanuinlist" ,"mobim_producepickout","mobim_scanpickout", "mobim_mdc_mftmanuinadd", "mobim_yunrobot" , "mobim_transapply", "mobim_transapplybillbotp", "mobim_delivertosaloutbotp","mobim_materialreqbillbotp",
            "mobim_transoutbillbotp", "mobim_transinbillbotp","mobim_adjustbilll","mobim_adjustbillnew" };


    /**
     * Scan menu id for the pick-out scan; the tile key "mobim_scanpickout" is different, and
     * handleQrCode matches on this value, not on the tile key.
     */
    private static final String MOBIM_SCAN_PICK_OUT_LIST = "mobim_scanpickout_list";


    @Override
    public void initialize() {
        // The two tables are built here, before afterCreateNewData runs checkPermission, because
        // handleMenu iterates menuPerms and looks up results keyed by permItems; with empty tables
        // no menu visibility would change.
        super.initialize();
        OrgEdit orgF7 = this.getControl("org");
        // Restricts which organizations the org field offers by passing the code "15"; the duty
        // used in setOrg and checkOrgInventory is a separate filter.
        orgF7.setOrgFunc("15");
        setCheckPermMenu();
        setCheckPerm();
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All tile keys share one click handler, which switches on the control key.
        this.addClickListeners(button);
        BasedataEdit f7 = this.getControl("org");
        // The page listens to its own org field so that beforeOrg can narrow the choice list
        // before the selector opens.
        f7.addBeforeF7SelectListener(this);
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        // Only the org field has a rule; selectors for other fields open without any change.
        switch (key) {
            case "org":
                this.beforeOrg(e);
                break;
            default:

                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Returns early when the utility reports no real change for change-set index 0, so
        // choosing the same org again doesn't repeat the permission queries in orgChange.
        if (!PropertyValueUtils.isValueChanged(e, 0)) {
            return;
        }
        String key = e.getProperty().getName();
        switch (key) {
            case "org":
                this.orgChange();
                break;
            default:

                break;
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The org id is parsed before the action id is checked, so any close callback reaching
        // this page needs "orgId" already cached; scanBarCode is what writes it.
        Long orgId = Long.parseLong(this.getPageCache().get("orgId"));
        // Only the prompt box opened by rescan closes with action "rescan"; its return data is the
        // scan menu id, so a fresh scan starts with the same org and menu.
        if (closedCallBackEvent.getReturnData() != null && StringUtils.equals(closedCallBackEvent.getActionId(), "rescan")) {

            String scanMenu = (String) closedCallBackEvent.getReturnData();

            scanBarCode(orgId, scanMenu);

        }

    }

    /**
     * Keeps the chosen org only if it is in the org list that setOrg cached; for example, with a
     * cache of [100,200], picking org 300 makes setOrg replace it with a permitted org. Menu
     * visibility is recomputed in either case.
     */
    public void orgChange() {
        Object org = this.getModel().getValue("org");
        if (org != null) {
            Long orgId = (Long) ((DynamicObject) org).getPkValue();
            String orgUnit = this.getPageCache().get(USER_ORG_UNIT);
            // The list comes from the JSON that setOrg wrote under USER_ORG_UNIT, so setOrg must
            // have run at least once on this page.
            List<Object> userOrgList = JsonUtil.decodeFromString(orgUnit, List.class);
            boolean isOwn = false;
            for (Object userOrg : userOrgList) {
                // Comparing string forms makes the match independent of which numeric type the
                // JSON decoder produced for each element.
                if (String.valueOf(userOrg).equals(String.valueOf(orgId))) {
                    isOwn = true;
                    break;
                }
            }
            if (!isOwn) {
                setOrg();
            }
        }
        // Runs even when the org was cleared; checkPermission then does nothing and the menus keep
        // their previous visibility.
        checkPermission();

    }

    private void beforeOrg(BeforeF7SelectEvent e) {
        // 按用户有权限的组织过滤
        FormShowParameter formShowParameter = e.getFormShowParameter();
        RequestContext requestContext = RequestContext.get();
        long userId = Long.parseLong(requestContext.getUserId());
        // Looks up the orgs the current user holds permissions on.
        HasPermOrgResult hasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(userId);
        // A user with permission on all orgs gets no "range" parameter, so the selector is not
        // narrowed; everyone else sees only the listed org ids.
        if (!hasPermOrgs.hasAllOrgPerm()) {
            List<Long> orgIdList = hasPermOrgs.getHasPermOrgs();
            formShowParameter.setCustomParam("range", orgIdList);
        }

    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // The tile handlers all need both the number and the id of the selected org, which is why
        // a missing org stops every tile.
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");

        if (org == null) {
            // With no org selected, a tip is shown and nothing opens, whichever tile was pressed.
            this.getView().showTipNotification(ResManager.loadKDString("请输入库存组织。", "AppHomePluginClick_0", "scmc-mobim-form", new Object[0]));
            return;
        }
        String orgNo = org.getString("number");
        Long orgId = org.getLong("id");
        MobileListShowParameter listShowParameter = new MobileListShowParameter();
        MobileFormShowParameter billShowParameter = new MobileFormShowParameter();

        // Maps each tile key to the mobile form it opens; several keys differ from their form ids,
        // for example "mobim_purinbill" opens "mobim_purinbilllist".
        switch (key) {
            case "out_order_list":
                // Every branch that opens a form passes the form-parameter object to goUrl, so the
                // form overload is the one used here.
                goUrl(orgNo, orgId, billShowParameter, "mobim_saloutbilllist");
                break;
            case "mobim_purinbill":
                goUrl(orgNo, orgId, billShowParameter, "mobim_purinbilllist");
                break;
            case "purrec_purin_add":
                goUrl(orgNo, orgId, billShowParameter, "mobim_purrectopurinlist");
                break;
            case "purorder_purinbill_add":
                goUrl(orgNo, orgId, billShowParameter, "mobim_purordtopurinlist");
                break;
            case "mobim_purreceivebilladd":
                goUrl(orgNo, orgId, billShowParameter, "mobim_pmpurorderlist");
                break;
            case "mobim_purreceivebill":
                goUrl(orgNo, orgId, billShowParameter, "mobim_purreceivelist");
                break;
            case "mobim_otheroutbill":
                goUrl(orgNo, orgId, billShowParameter, "mobim_otheroutbilllist");
                break;
            case "mobim_otherinbill":
                goUrl(orgNo, orgId, billShowParameter, "mobim_otherinbilllist");
                break;
            case "mobim_materialreqoutbill":

                goUrl(orgNo, orgId, billShowParameter, "mobim_materialoutpicklist");
                break;
            case "mobim_transinbill":
                goUrl(orgNo, orgId, billShowParameter, "mobim_transinbilllist");
                break;
            case "mobim_transoutbill":
                goUrl(orgNo, orgId, billShowParameter, "mobim_transoutbilllist");
                break;
            case "mobim_materialreqbill":

                goUrl(orgNo, orgId, billShowParameter, "mobim_materialreqbilllist");
                break;
            case "mobim_transdirbill":
                goUrl(orgNo, orgId, billShowParameter, "mobim_transdirbilllist");
                break;
            case "mobim_productinbill":
                goUrl(orgNo, orgId, billShowParameter, "mobim_productbillinlist");
                break;
            case "mobim_locationtransfer":
                goUrl(orgNo, orgId, billShowParameter, "mobim_locationtranslist");
                break;
            case "mobim_invquery":
                goUrl(orgNo, orgId, billShowParameter, "mobim_invquery");
                break;
            case "mobim_mdc_mftmanuinbill":
                // This tile starts a scan instead of opening a form; the scanned code later goes
                // through handleQrCode to invokeScanService, which builds a manufacturing inbound
                // bill.
                scanBarCode(orgId, "mobim_mdc_mftmanuinbill");
                break;
            case "mobim_mdc_mftmanuinlist":
                goUrl(orgNo, orgId, billShowParameter, "mobim_mdc_mftmanuinlist");
                break;
            case "mobim_mdc_mftmanuinadd":
                goUrl(orgNo, orgId, billShowParameter, "mobim_mdc_mftmanuinadd");
                break;
            case "mobim_producepickout":
                goUrl(orgNo, orgId, billShowParameter, "mobim_producepickoutlist");
                break;
            case "mobim_scanpickout":
                // The scan menu id passed here is MOBIM_SCAN_PICK_OUT_LIST, the value handleQrCode
                // checks to route the code to showBill.
                scanBarCode(orgId, MOBIM_SCAN_PICK_OUT_LIST);
                break;
            case "mobim_transapply":
                goUrl(orgNo, orgId, billShowParameter, "mobim_transapplybilllist");
                break;
            case "mobim_yunrobot":
                 String openScene = "invQuery";
                 String appId = "YOUR_APP_ID";
                 String salesId = "YOUR_SALES_ID";
                 // Asks the "ai" app's "CbpService" for an H5 page address for the "invQuery"
                 // scene and opens the returned string as a URL; the selected org is not passed.
                 String url = (String)DispatchServiceHelper.invokeBizService("ai", "cbp", "CbpService", "getH5Url", new Object[]{openScene,appId,salesId});
                 this.getView().openUrl(url);
                 break;
            case "mobim_transapplybillbotp":
                goUrl(orgNo, orgId, billShowParameter, "mobim_transapplybillbotp");
                break;
            case "mobim_delivertosaloutbotp":
                goUrl(orgNo, orgId, billShowParameter, "mobim_delivertosaloutbotp");
                break;
            case "mobim_materialreqbillbotp":
                goUrl(orgNo, orgId, billShowParameter, "mobim_materialreqbillbotp");
                break;
            case "mobim_transoutbillbotp":
                // Like the next case, the form id here names a different source bill than the tile
                // key does.
                goUrl(orgNo, orgId, billShowParameter, "mobim_transapplybotptoout");
                break;
            case "mobim_transinbillbotp":
                goUrl(orgNo, orgId, billShowParameter, "mobim_transoutbotptoin");
                break;
            case "mobim_adjustbilll":
                goUrl(orgNo, orgId, billShowParameter, "mobim_adjustbilllist");
                break;
            case "mobim_adjustbillnew":
                goUrl(orgNo, orgId, billShowParameter, "mobim_adjustbillnew");
                break;
            default:
                break;
        }

    }

    /**
     * List overload: sets a bill form id rather than a form id, then adds the same floating style
     * and the same "orgBillNo" and "orgid" parameters as the form overload.
     */
    private void goUrl(String orgNo, Long orgId, MobileListShowParameter listShowParameter,
                       String purInBill) {
        listShowParameter.setBillFormId(purInBill);
        listShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        listShowParameter.setCustomParam("orgBillNo", orgNo);
        listShowParameter.setCustomParam("orgid", orgId);
        this.getView().showForm(listShowParameter);
    }


    /**
     * Every opened form receives the org number as "orgBillNo" and the org id as "orgid", and each
     * call opens one floating form.
     */
    private void goUrl(String orgNo, Long orgId, MobileFormShowParameter formShowParameter, String purInBill) {
        formShowParameter.setFormId(purInBill);
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        formShowParameter.setCustomParam("orgBillNo", orgNo);
        formShowParameter.setCustomParam("orgid", orgId);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // setOrg must come first: it sets the org that checkPermission reads and caches the user's
        // org list that checkInvQuery and checkEntrustedOrgPerm decode.
        setOrg();
        checkPermission();

    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // When no org is set, nothing is evaluated and menu visibility is left as it is.
        Object org = this.getModel().getValue("org");
        if (org != null) {
            Long orgId = (Long) ((DynamicObject) org).getPkValue();
            // One boolean per permission key, all computed for the selected org even when no
            // visible menu needs some of them.
            Map<String, Boolean> permMap = new HashMap<>(permItems.size());
            RequestContext requestContext = RequestContext.get();
            long userId = Long.parseLong(requestContext.getUserId());
            for (Map.Entry<String, Map<String, String>> perms : permItems.entrySet()) {
                Map<String, String> perm = perms.getValue();
                String permKey = perms.getKey();
                // Each permission key costs one check with INV_APP_ID and the entity number and
                // permission item id stored for that key in setCheckPerm.
                boolean b = PermissionHelper.checkPermission(userId, orgId, INV_APP_ID,
                        perm.get(ENTITY_NUM),
                        perm.get(PERM_ITEM_ID));
                permMap.put(permKey, b);
            }
            // 处理菜单显示结果
            handleMenu(permMap);
        }
    }

    /**
     * 处理菜单显示
     *
     * @param permMap 权限校验结果集合
     */
    private void handleMenu(Map<String, Boolean> permMap) {
        // Sorts every menu key into a visible set (TRUE) and a hidden set (FALSE), then applies
        // each set with a single setVisible call. Menus not in menuPerms, such as "mobim_yunrobot"
        // and "mobim_transapply", are never shown or hidden here.
        Map<Boolean, Set<String>> visibleMap = new HashMap<>(8);
        for (Map.Entry<String, HashSet<String>> perms : menuPerms.entrySet()) {
            HashSet<String> permSet = perms.getValue();
            String menuKey = perms.getKey();
            Boolean isPerm = Boolean.TRUE;
            // 判断组织类型
            Boolean orgType = handleMenuOrgType(menuKey);
            // A menu is visible only when its org-type check passes and every one of its
            // permission keys came back true in permMap.
            if (orgType) {
                // 库存查询菜单不再校验权限项
                if (!"mobim_invquery".equals(menuKey)) {
                    // 一个菜单多个权限
                    for (String permKey : permSet) {
                        Boolean permValue = permMap.get(permKey);
                        // The first missing permission hides the menu; for example,
                        // "purrec_purin_add" needs purrecbill_view, purinbill_new and
                        // purinbill_view, so a false purinbill_new hides it.
                        if (!permValue) {
                            isPerm = Boolean.FALSE;
                            break;
                        }
                    }

                }

            } else {
                // orgType is FALSE here, so the menu goes to the hidden set without its permission
                // keys being checked.
                isPerm = orgType;
            }
            // The bucket is created on first use and put back each time, so a result map with both
            // keys holds at most two sets.
            Set<String> items = visibleMap.get(isPerm);
            if (items == null) {
                items = new HashSet<>(8);
            }
            items.add(menuKey);
            visibleMap.put(isPerm, items);

        }
        Set<String> isPermKeys = visibleMap.get(Boolean.TRUE);
        // Skipping an empty set avoids calling setVisible with no keys.
        if (isPermKeys != null && !isPermKeys.isEmpty()) {
            // 有权限可见
            this.getView().setVisible(Boolean.TRUE, isPermKeys.toArray(new String[0]));

        }
        Set<String> keys = visibleMap.get(Boolean.FALSE);
        if (keys != null && !keys.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, visibleMap.get(Boolean.FALSE).toArray(new String[0]));
        }

    }

    /**
     * 控制菜单可见性
     *
     * @param menuKey 菜单
     * @return 是否可见
     */
    private Boolean handleMenuOrgType(String menuKey) {
        // Reads the org again for each menu; callers have already checked that it is not null.
        // Each call may make a service round trip, and handleMenu calls this once per menu key.
        Object org = this.getModel().getValue("org");
        Long orgId = (Long) ((DynamicObject) org).getPkValue();
        // Keys not listed in the switch stay TRUE, so for "mobim_materialreqbill" only its
        // permission keys decide.
        Boolean isPerm = Boolean.TRUE;
        switch (menuKey) {
            case "out_order_list":
            case "mobim_purinbill":
            case "purrec_purin_add":
            case "mobim_purreceivebill":
            case "mobim_otheroutbill":
            case "mobim_otherinbill":
            case "mobim_transoutbill":
            case "mobim_transinbill":
            case "mobim_materialreqoutbill":
            case "mobim_transdirbill":
            case "mobim_productinbill":
            case "mobim_locationtransfer":
            case "mobim_mdc_mftmanuinlist":
            case "mobim_producepickout":
            case "mobim_mdc_mftmanuinbill":
            case "mobim_mdc_mftmanuinadd":
            case "mobim_materialreqbillbotp":
            case "mobim_scanpickout":
            case "mobim_transapplybilllist":
            case "mobim_transoutbillbotp":
            case "mobim_transinbillbotp":
            case "mobim_adjustbilll":
            case "mobim_adjustbillnew":
                // 库存组织
                isPerm = checkOrgInventory(orgId);
                break;
            case "purorder_purinbill_add":
            case "mobim_purreceivebilladd":
                // 采购组织
                isPerm = checkViewPermOfOrg(orgId, "pm_purorderbill",
                        OrgViewTypeEnum.IS_PURCHASE.getViewType(), PM_APP_ID);
                break;
            case "mobim_transapplybillbotp":
                // 销售组织
                isPerm = checkViewPermOfOrg(orgId, "sm_salorder",
                        OrgViewTypeEnum.IS_SALE.getViewType(), SM_APP_KEY);
                break;
            case "mobim_delivertosaloutbotp":
                // 销售组织
                isPerm = checkViewPermOfOrg(orgId, "sm_delivernotice",
                        OrgViewTypeEnum.IS_SALE.getViewType(), SM_APP_KEY);
                break;
            case "mobim_invquery":
                // 库存查询权限
                isPerm = checkInvQuery();
                break;
            default:
                break;
        }
        return isPerm;
    }

    /**
     * 库存事业单元查看权限
     *
     * @return boolean
     */
    private Boolean checkInvQuery() {
        // Returns TRUE as soon as the stock report passes its permission check in any of the
        // user's cached orgs; an empty or missing list returns FALSE without any check.
        String orgUnit = this.getPageCache().get(USER_ORG_UNIT);
        List<Object> userOrgList = JsonUtil.decodeFromString(orgUnit, List.class);
        RequestContext requestContext = RequestContext.get();
        long userId = Long.parseLong(requestContext.getUserId());
        Boolean isOwn = Boolean.FALSE;
        if (userOrgList != null && userOrgList.size() > 0) {
            for (Object orgId : userOrgList) {
                // Each element is turned into a string and then into a long, so both integer and
                // long JSON elements work.
                boolean isPerm = PermissionHelper.checkPermission(userId,
                        Long.parseLong(String.valueOf(orgId)),
                        INV_APP_ID,
                        "im_invaccreport",
                        "47150e89000000ac");
                if (isPerm) {
                    isOwn = Boolean.TRUE;
                    break;
                }
            }

        }
        return isOwn;
    }

    /**
     * 校验采购/销售组织查看权限，采购/销售到库存组织查看
     *
     * @param orgId            库存组织id
     * @param pcEntityKey      PC端实体编码
     * @param fromOrgType      单据组织类型,如：采购组织，销售组织
     * @param entrustedAppId   委托的应用ID
     * @return 是否有权限
     */
    private Boolean checkViewPermOfOrg(Long orgId, String pcEntityKey, String fromOrgType, String entrustedAppId) {
        // 校验库存组织类型
        Boolean isInv = checkOrgInventory(orgId);
        // A non-stock org fails at once, before any org-relation lookup.
        if (!isInv) {
            return Boolean.FALSE;
        }
        // 获取库存组织的可订货/采购组织
        List<Long> orgList = OrgUnitServiceHelper.getFromOrgs(OrgViewTypeEnum.IS_INVENTORY.getViewType(), orgId,
                fromOrgType, true);
        if (orgList != null && !orgList.isEmpty()) {
            // Uses the same permission item id that setCheckPerm gives every view key.
            return checkEntrustedOrgPerm(orgList, entrustedAppId, pcEntityKey, "47150e89000000ac");
        } else {
            return Boolean.FALSE;
        }

    }

    /**
     * 用委托的应用ID和实体编码校验用户在委托组织中的权限
     *
     * @param entrustedOrgs      委托的组织ID集合
     * @param entrustedAppId     委托的应用ID
     * @param entrustedEntityKey 委托的实体编码
     * @return 用户是否有指定组织的权限
     */
    private Boolean checkEntrustedOrgPerm(List<Long> entrustedOrgs, String entrustedAppId,
                                          String entrustedEntityKey, String permItem) {
        // Intersects the linked orgs with the user's cached orgs, then returns TRUE on the first
        // of them that passes the permission check. Example: linked [10,20] and cached [20,30]
        // give [20], so only one check is made; with no overlap, FALSE is returned and no check is
        // made.
        String orgUnit = this.getPageCache().get(USER_ORG_UNIT);
        List<Object> userOrgList = JsonUtil.decodeFromString(orgUnit, List.class);
        // 用户有权限的委托组织
        List<Long> userPermList = new ArrayList<>(entrustedOrgs.size());
        for (Long pmOrg : entrustedOrgs) {
            for (Object userOrg : userOrgList) {
                if (String.valueOf(userOrg).equals(String.valueOf(pmOrg))) {
                    userPermList.add(pmOrg);
                }
            }

        }
        if (userPermList.isEmpty()) {
            return Boolean.FALSE;
        }
        RequestContext requestContext = RequestContext.get();
        long userId = Long.parseLong(requestContext.getUserId());
        Boolean hasPerm = Boolean.FALSE;
        // Checks are made in the order of entrustedOrgs and stop at the first org that passes.
        for (Long permOrgId : userPermList) {
            boolean result = PermissionHelper.checkPermission(userId, permOrgId, entrustedAppId,
                    entrustedEntityKey,
                    permItem);
            if (result) {
                hasPerm = Boolean.TRUE;
                break;
            }
        }

        return hasPerm;
    }

    /**
     * 校验是否为库存组织
     *
     * @param orgId 当前组织ID
     * @return 是否为库存组织
     */
    private Boolean checkOrgInventory(Long orgId) {
        // 校验组织是否为库存组织
        List<Long> list = OrgUnitServiceHelper.filterOrgDuty(Collections.singletonList(orgId),
                "05");
        if (list != null && !list.isEmpty()) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }

    }

    /**
     * 构建菜单权限
     */
    private void setCheckPermMenu() {
        // Each menu key maps to the permission keys it needs, and all of them must pass. Every
        // permission key used here must also be defined in setCheckPerm, because handleMenu reads
        // its result from permMap by that key.
        HashSet<String> purInMenu = new HashSet<>(2);
        purInMenu.add("purinbill_view");
        menuPerms.put("mobim_purinbill", purInMenu);
        HashSet<String> purRecMenu = new HashSet<>(2);
        purRecMenu.add("purrecbill_view");
        menuPerms.put("mobim_purreceivebill", purRecMenu);
        HashSet<String> saleOutMenu = new HashSet<>(2);
        saleOutMenu.add("saleoutbill_view");
        menuPerms.put("out_order_list", saleOutMenu);
        HashSet<String> purRecNewMenu = new HashSet<>(2);
        purRecNewMenu.add("purrecbill_new");
        purRecNewMenu.add("purrecbill_view");
        menuPerms.put("mobim_purreceivebilladd", purRecNewMenu);
        HashSet<String> purInByPurRecMenu = new HashSet<>(2);
        purInByPurRecMenu.add("purrecbill_view");
        purInByPurRecMenu.add("purinbill_new");
        purInByPurRecMenu.add("purinbill_view");
        // This set holds three keys although its initial capacity is 2; a HashSet grows as needed.
        menuPerms.put("purrec_purin_add", purInByPurRecMenu);
        HashSet<String> purInByPurOrderMenu = new HashSet<>(2);
        purInByPurOrderMenu.add("purinbill_new");
        purInByPurOrderMenu.add("purinbill_view");
        menuPerms.put("purorder_purinbill_add", purInByPurOrderMenu);
        HashSet<String> materialReqMenu = new HashSet<>(2);
        materialReqMenu.add("materialreqbill_view");
        menuPerms.put("mobim_materialreqbill", materialReqMenu);
        HashSet<String> otherOutMenu = new HashSet<>(2);
        otherOutMenu.add("otheroutbill_view");
        menuPerms.put("mobim_otheroutbill", otherOutMenu);
        HashSet<String> otherInMenu = new HashSet<>(2);
        otherInMenu.add("otherinbill_view");
        menuPerms.put("mobim_otherinbill", otherInMenu);
        HashSet<String> proInMenu = new HashSet<>(2);
        proInMenu.add("proinbill_view");
        menuPerms.put("mobim_productinbill", proInMenu);
        HashSet<String> materReqOutMenu = new HashSet<>(2);
        materReqOutMenu.add("materialreqoutbill_view");
        menuPerms.put("mobim_materialreqoutbill", materReqOutMenu);
        HashSet<String> transDirMenu = new HashSet<>(2);
        transDirMenu.add("transdirbill_view");
        menuPerms.put("mobim_transdirbill", transDirMenu);
        HashSet<String> transOutMenu = new HashSet<>(2);
        transOutMenu.add("transoutbill_view");
        transOutMenu.add("transoutbill_new");
        menuPerms.put("mobim_transoutbill", transOutMenu);
        HashSet<String> transInMenu = new HashSet<>(2);
        transInMenu.add("transinbill_view");
        transInMenu.add("transinbill_new");
        menuPerms.put("mobim_transinbill", transInMenu);
        HashSet<String> locationTransMenu = new HashSet<>(2);
        locationTransMenu.add("locationtrans_view");
        menuPerms.put("mobim_locationtransfer", locationTransMenu);
        HashSet<String> invAccReportMenu = new HashSet<>(2);
        invAccReportMenu.add("invaccreport_view");
        menuPerms.put("mobim_invquery", invAccReportMenu);
        HashSet<String> manufactureInMenu = new HashSet<>(2);
        manufactureInMenu.add("manufactureinmenu_view");
        menuPerms.put("mobim_mdc_mftmanuinlist", manufactureInMenu);
        HashSet<String> producePickMenu = new HashSet<>(2);
        producePickMenu.add("producepick_view");
        menuPerms.put("mobim_producepickout", producePickMenu);
        // The scan pick-out tile reuses the producepick_view key of the pick-out list tile, so the
        // two tiles are always shown or hidden together.
        HashSet<String> scanPickOutMenu = new HashSet<>(2);
        scanPickOutMenu.add("producepick_view");
        menuPerms.put("mobim_scanpickout", scanPickOutMenu);
        HashSet<String> manufactureInAddMenu = new HashSet<>(2);
        manufactureInAddMenu.add("manufactureinmenu_new");
        manufactureInAddMenu.add("mftorder_view");
        menuPerms.put("mobim_mdc_mftmanuinadd", manufactureInAddMenu);
        // The scan manufacturing-inbound tile needs the same two keys as the add tile.
        HashSet<String> scanManufactureInAddMenu = new HashSet<>(2);
        scanManufactureInAddMenu.add("manufactureinmenu_new");
        scanManufactureInAddMenu.add("mftorder_view");
        menuPerms.put("mobim_mdc_mftmanuinbill", scanManufactureInAddMenu);
        HashSet<String> transApplyBillBotpMenu = new HashSet<>(2);
        transApplyBillBotpMenu.add("transapplybill_view");
        transApplyBillBotpMenu.add("transapplybill_new");
        menuPerms.put("mobim_transapplybillbotp", transApplyBillBotpMenu);
        // The capacity of 16 only sizes the set; like the others it holds two keys.
        HashSet<String> deliverToSalOutBotpMenu = new HashSet<>(16);
        deliverToSalOutBotpMenu.add("saleoutbill_new");
        deliverToSalOutBotpMenu.add("saleoutbill_view");
        menuPerms.put("mobim_delivertosaloutbotp", deliverToSalOutBotpMenu);
        HashSet<String> materialReqBillBotpMenu = new HashSet<>(2);
        materialReqBillBotpMenu.add("materialreqbill_view");
        materialReqBillBotpMenu.add("materialreqoutbill_new");
        materialReqBillBotpMenu.add("materialreqoutbill_view");
        menuPerms.put("mobim_materialreqbillbotp", materialReqBillBotpMenu);
        HashSet<String> adjustMenu = new HashSet<>(2);
        adjustMenu.add("adjustbill_view");
        menuPerms.put("mobim_adjustbilll", adjustMenu);
        HashSet<String> adjustNewMenu = new HashSet<>(2);
        adjustNewMenu.add("adjustbill_new");
        adjustNewMenu.add("adjustbill_view");
        menuPerms.put("mobim_adjustbillnew", adjustNewMenu);
    }

    /**
     * 构建权限项
     */
    private void setCheckPerm() {

        // Each permission key maps to the entity number and permission item id that
        // checkPermission sends to PermissionHelper. Every "_view" key uses the id
        // "47150e89000000ac" and every "_new" key uses "47156aff000000ac", so one entity can
        // appear under two keys.
        Map<String, String> purInPerms = new HashMap<>(3);
        purInPerms.put(ENTITY_NUM, "im_purinbill");
        purInPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("purinbill_view", purInPerms);
        Map<String, String> purRecPerms = new HashMap<>(3);
        purRecPerms.put(ENTITY_NUM, "im_purreceivebill");
        purRecPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("purrecbill_view", purRecPerms);
        Map<String, String> saleOutPerms = new HashMap<>(3);
        saleOutPerms.put(ENTITY_NUM, "im_saloutbill");
        saleOutPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("saleoutbill_view", saleOutPerms);
        Map<String, String> saleOutNewPerms = new HashMap<>(3);
        saleOutNewPerms.put(ENTITY_NUM, "im_saloutbill");
        saleOutNewPerms.put(PERM_ITEM_ID, "47156aff000000ac");
        permItems.put("saleoutbill_new", saleOutNewPerms);
        Map<String, String> purInNewPerms = new HashMap<>(3);
        purInNewPerms.put(ENTITY_NUM, "im_purinbill");
        purInNewPerms.put(PERM_ITEM_ID, "47156aff000000ac");
        permItems.put("purinbill_new", purInNewPerms);
        Map<String, String> purRecNewPerms = new HashMap<>(3);
        purRecNewPerms.put(ENTITY_NUM, "im_purreceivebill");
        purRecNewPerms.put(PERM_ITEM_ID, "47156aff000000ac");
        permItems.put("purrecbill_new", purRecNewPerms);
        Map<String, String> materialReqPerms = new HashMap<>(3);
        materialReqPerms.put(ENTITY_NUM, "im_materialreqbill");
        materialReqPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("materialreqbill_view", materialReqPerms);
        Map<String, String> otherOutPerms = new HashMap<>(3);
        otherOutPerms.put(ENTITY_NUM, "im_otheroutbill");
        otherOutPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("otheroutbill_view", otherOutPerms);
        Map<String, String> otherInPerms = new HashMap<>(3);
        otherInPerms.put(ENTITY_NUM, "im_otherinbill");
        otherInPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("otherinbill_view", otherInPerms);
        Map<String, String> proInPerms = new HashMap<>(3);
        proInPerms.put(ENTITY_NUM, "im_productinbill");
        proInPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("proinbill_view", proInPerms);
        Map<String, String> materReqOutPerms = new HashMap<>(3);
        materReqOutPerms.put(ENTITY_NUM, "im_materialreqoutbill");
        materReqOutPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("materialreqoutbill_view", materReqOutPerms);
        Map<String, String> materReqOutNewPerms = new HashMap<>(3);
        materReqOutNewPerms.put(ENTITY_NUM, "im_materialreqoutbill");
        materReqOutNewPerms.put(PERM_ITEM_ID, "47156aff000000ac");
        permItems.put("materialreqoutbill_new", materReqOutNewPerms);
        Map<String, String> transDirPerms = new HashMap<>(3);
        transDirPerms.put(ENTITY_NUM, "im_transdirbill");
        transDirPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("transdirbill_view", transDirPerms);
        Map<String, String> transOutPerms = new HashMap<>(3);
        transOutPerms.put(ENTITY_NUM, "im_transoutbill");
        transOutPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("transoutbill_view", transOutPerms);
        Map<String, String> transInPerms = new HashMap<>(3);
        transInPerms.put(ENTITY_NUM, "im_transinbill");
        transInPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("transinbill_view", transInPerms);
        Map<String, String> locationTransPerms = new HashMap<>(3);
        locationTransPerms.put(ENTITY_NUM, "im_locationtransfer");
        locationTransPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("locationtrans_view", locationTransPerms);
        Map<String, String> invAccReportPerms = new HashMap<>(3);
        invAccReportPerms.put(ENTITY_NUM, "im_invaccreport");
        invAccReportPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("invaccreport_view", invAccReportPerms);
        Map<String, String> manufactureInPerms = new HashMap<>(3);
        manufactureInPerms.put(ENTITY_NUM, "im_mdc_mftmanuinbill");
        manufactureInPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("manufactureinmenu_view", manufactureInPerms);
        Map<String, String> manufactureNewPerms = new HashMap<>(3);
        manufactureNewPerms.put(ENTITY_NUM, "im_mdc_mftmanuinbill");
        manufactureNewPerms.put(PERM_ITEM_ID, "47156aff000000ac");
        permItems.put("manufactureinmenu_new", manufactureNewPerms);
        Map<String, String> producePickPerms = new HashMap<>(3);
        // The pick-out view right is checked on "im_mdc_mftproorder", the same entity that
        // showBill loads by bill number.
        producePickPerms.put(ENTITY_NUM, "im_mdc_mftproorder");
        producePickPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("producepick_view", producePickPerms);
        Map<String, String> mftOrderPerms = new HashMap<>(3);
        // "pom_mftorder" is also the source entity that invokeScanService passes to generateBill.
        mftOrderPerms.put(ENTITY_NUM, "pom_mftorder");
        mftOrderPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("mftorder_view", mftOrderPerms);
        Map<String, String> transapplyPerms = new HashMap<>(3);
        transapplyPerms.put(ENTITY_NUM, "im_transapply");
        transapplyPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("transapplybill_view", transapplyPerms);
        Map<String, String> transapplyNewPerms = new HashMap<>(3);
        transapplyNewPerms.put(ENTITY_NUM, "im_transapply");
        transapplyNewPerms.put(PERM_ITEM_ID, "47156aff000000ac");
        permItems.put("transapplybill_new", transapplyNewPerms);
        Map<String, String> transOutNewPerms = new HashMap<>(3);
        transOutNewPerms.put(ENTITY_NUM, "im_transoutbill");
        transOutNewPerms.put(PERM_ITEM_ID, "47156aff000000ac");
        permItems.put("transoutbill_new", transOutNewPerms);
        Map<String, String> transInNewPerms = new HashMap<>(3);
        transInNewPerms.put(ENTITY_NUM, "im_transinbill");
        transInNewPerms.put(PERM_ITEM_ID, "47156aff000000ac");
        permItems.put("transinbill_new", transInNewPerms);
        Map<String, String> adjustPerms = new HashMap<>(3);
        adjustPerms.put(ENTITY_NUM, "im_adjustbill");
        adjustPerms.put(PERM_ITEM_ID, "47150e89000000ac");
        permItems.put("adjustbill_view", adjustPerms);
        Map<String, String> adjustNewPerms = new HashMap<>(3);
        adjustNewPerms.put(ENTITY_NUM, "im_adjustbill");
        adjustNewPerms.put(PERM_ITEM_ID, "47156aff000000ac");
        permItems.put("adjustbill_new", adjustNewPerms);

    }

    /**
     * 设置库存组织
     */
    private void setOrg() {
        // Keeps the current org when it is still permitted; otherwise it falls back to the first
        // permitted org, preferring orgs that carry the configured duty. It also caches the user's
        // stock-org list as JSON for orgChange and the menu checks.
        IDataModel model = this.getModel();
        RequestContext requestContext = RequestContext.get();
        Object org1 = this.getModel().getValue("org");
        // Before any org is chosen, the org from the request context is the starting point.
        long curOrgId = (org1 == null) ? requestContext.getOrgId() : ((Long) ((DynamicObject) org1).getPkValue()).longValue();
        long userId = Long.parseLong(requestContext.getUserId());

        List<Long> invPermOrgIdList = OrgHelper.getPermInvOrgIds(userId);
        // The cache is written before the empty check, so later readers decode "[]" rather than
        // finding nothing.
        this.getPageCache().put(USER_ORG_UNIT, JsonUtil.encodeToString(invPermOrgIdList));
        Long invOrgId = curOrgId;
        // With no permitted org, an error is shown and the org field is left unchanged.
        if (invPermOrgIdList.isEmpty()) {
            String loadKDString = ResManager.loadKDString("没有任何组织权限，请联系管理人员！", "AppHomePluginNewData_0", "scmc-mobim-form", new Object[0]);
            this.getView().showErrorNotification(loadKDString);
            return;
        }
        // 获取业务应用配置的组织职能
        DataSet orgFunc = DB.queryDataSet(this.getClass().getName(), DBRoute.of(ROUTE_META), "SELECT forgfunc FROM t_meta_bizapp where fnumber='mobim'");
        // 默认为库存组织
        String type = "05";

        try {
            for (Row row : orgFunc) {
                String orgType = row.getString("forgfunc");
                if (StringUtils.isNotBlank(orgType)) {
                    type = orgType;
                }
            }
        } finally {
            // The DataSet is closed in finally so that it is released even if reading a row
            // throws.
            orgFunc.close();
        }
        List<Long> invPermOrgs = OrgUnitServiceHelper.filterOrgDuty(invPermOrgIdList, type);
        // If the duty filter leaves nothing, the unfiltered list is used: with permitted [1,2,3]
        // and current org 5, the org becomes 1.
        if (invPermOrgs == null || invPermOrgs.isEmpty()) {

            if (!invPermOrgIdList.contains(curOrgId)) {
                // 不在有权限的组织之内，设置默认值
                invOrgId = invPermOrgIdList.get(0);
            }

        } else {
            // 组织过滤成功，存在可用的集合
            if (!invPermOrgs.contains(curOrgId)) {
                // Example: permitted [1,2,3] filtered by duty to [2,3], with current org 1, gives
                // 2; with current org 3, it stays 3.
                invOrgId = invPermOrgs.get(0);
            }
        }

        // Setting the org here is what the other menu checks read later.
        model.setValue("org", invOrgId);
    }

    /**
     * 跳转扫描组件
     */
    private void scanBarCode(Long orgId, String scanMenuId) {
        // Builds the client command {method: "scanQRCode", args: {needResult: 1}}; the scanned
        // text comes back in customEvent, not as a return value.
        Map<String, Object> map = new HashMap(8);
        map.put("method", "scanQRCode");// 执行扫码的方法名
        Map<String, Object> args = new HashMap(8);
        args.put("needResult", 1);
        map.put("args", args);

        // Both values are cached because the scan result arrives in a separate request;
        // customEvent and closedCallBack parse "orgId" and will fail if it was never stored.
        this.getPageCache().put(SCAN_MENU_ID, scanMenuId);
        this.getPageCache().put("orgId", String.valueOf(orgId));
        this.getView().executeClientCommand("callYZJApi", new Object[]{map});

    }

    /**
     * Only the "scanQRCode" event from "callAppMethod" is handled. Because the cached org id is
     * parsed before that check, every custom event on this page needs "orgId" in the cache.
     */
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        String value = e.getEventArgs();
        String key = e.getKey();
        String barcode = null;
        Long orgId = Long.parseLong(this.getPageCache().get("orgId"));
        String scanMenuId = this.getPageCache().get(SCAN_MENU_ID);
        if ("callAppMethod".equals(key) && "scanQRCode".equals(eventName)) {
            // The client reply is a JSON map; only its "qrcode_str" entry is read.
            Map<String, Object> result = SerializationUtils.fromJsonString(value, Map.class);
            if (result.get("qrcode_str") != null) {
                barcode = (String) result.get("qrcode_str");
                handleQrCode(barcode, orgId, scanMenuId);
            } else {
                String msg = ResManager.loadKDString("扫描结果为空。", "AppHomePlugin_1", "scmc-mobim-form", new Object[0]);
                // The message goes to the prompt box in its "barCode" parameter, and closing the
                // box can start another scan.
                this.rescan(msg, scanMenuId);
            }
        }

    }

    /**
     * 按扫码菜单处理条码
     *
     * @param barCode 条码
     */
    public void handleQrCode(String barCode, Long orgId, String scanMenu) {
        // Two separate ifs route the code by scan menu; any other menu id leaves the scan
        // unhandled without a message.
        if (MOBIM_SCAN_PICK_OUT_LIST.equals(scanMenu)) {
            this.showBill(barCode, orgId, MOBIM_PRODUCEPICKOUTEDIT, MOBIM_PRODUCEPICKOUTVIEW, scanMenu);
        }
        if ("mobim_mdc_mftmanuinbill".equals(scanMenu)) {

            this.invokeScanService(barCode, orgId, "mobim_mdc_mftmanuinedit", "mobim_mdc_mftmanuinview", scanMenu);
        }

    }

    private void invokeScanService(String barcode, Long orgId, String editBill, String viewBill,String scanMenu) {
        // Asks the helper to generate an inbound bill from the manufacturing order identified by
        // the barcode. The reply map carries "isSuccess", "outBillId" on success, or "message" on
        // failure.
        Map<String, Object> map = InvokeScanHelper.generateBill(barcode, "pom_mftorder",
                "im_mdc_mftmanuinbill");
        boolean isSuccess = (boolean) map.get("isSuccess");
        if(isSuccess) {
            Object outBillId = map.get("outBillId");
            QFilter filter = new QFilter("id", "=", outBillId);
            // Only status, number and id are loaded, which is all that scanSkip reads;
            // "isFromList" is not set on this path, so scanSkip passes it only if an earlier
            // pick-out scan on this page left it in the cache.
            DynamicObject  bill = BusinessDataServiceHelper.loadSingle("im_mdc_mftmanuinbill",
                    "billstatus,billno,id", filter.toArray());
            this.scanSkip(barcode, orgId, editBill, viewBill, scanMenu, bill);
        } else {
            Object message = map.get("message");
            // The failure message is shown as a tip, and no rescan prompt opens.
            this.getView().showTipNotification(String.valueOf(message));
        }
    }

    /**
     * 调用查询
     *
     * @param barCode 条码
     */
    private void showBill(String barCode, Long orgId, String editBill, String viewBill,String scanMenu) {
        // 校验扫描结果真伪
        QFilter filter = new QFilter("billno", "=", barCode);
        // The barcode is treated as a bill number; when no bill matches, the prompt box shows the
        // barcode itself as its message.
        DynamicObject pickOutbBill = BusinessDataServiceHelper.loadSingle("im_mdc_mftproorder",
                "org,billstatus,billno,id", filter.toArray());
        if (pickOutbBill == null) {
            // 单据不存在，返回扫码界面，弹错误提示。
            this.rescan(barCode,MOBIM_SCAN_PICK_OUT_LIST);
            return;
        }
        StringBuilder errMsg = new StringBuilder();
        RequestContext requestContext = RequestContext.get();
        long userId = requestContext.getCurrUserId();

        // 网控互斥，没有修改锁
        boolean networkExclusive = MutexHelper.require(this.getView(), "im_mdc_mftproorder",
                pickOutbBill.get("id"),
                "modify", true, errMsg);
        DynamicObject org = (DynamicObject) pickOutbBill.get("org");
        // Permissions are checked in the bill's own org, not in the org selected on the workbench.
        Long currentOrgId = Long.parseLong(org.get("id").toString());
        // 校验修改权限
        boolean isModify = PermissionHelper.checkPermission(userId, currentOrgId,
                MetaUtils.getPcAppId("im_mdc_mftproorder"), "im_mdc_mftproorder",
                "4715a0df000000ac");
        // Put before any branch, so every later scanSkip from this path passes isFromList=true.
        this.getView().getPageCache().put("isFromList", "true");
        // 校验查看权限
        boolean isView = PermissionHelper.checkPermission(userId, currentOrgId,
                MetaUtils.getPcAppId("im_mdc_mftproorder"), "im_mdc_mftproorder",
                "47150e89000000ac");
        // A lock that was taken is kept only when the user will actually edit, which needs view
        // and modify rights and a saved status; for example, a bill in any other status releases
        // it and opens read-only.
        if (networkExclusive && !(isView && isModify
                && BillStatusEnum.SAVE.getValue().equals(pickOutbBill.get("billstatus")))) {
            MutexHelper.release("im_mdc_mftproorder", "modify", String.valueOf(pickOutbBill.get("id")));
        }
        // The lock was not obtained and the bill is saved: the user is asked whether to open it
        // read-only, and the values confirmCallBack needs are cached first. The key here is
        // "orgid", which is separate from the "orgId" written by scanBarCode.
        if (!networkExclusive
                && BillStatusEnum.SAVE.getValue().equals(pickOutbBill.get("billstatus"))) {
            String billNo = pickOutbBill.get("billno").toString();
            long billId = pickOutbBill.getLong("id");
            // 网控冲突，提示是否以查看方式打开
            this.getView().getPageCache().put("orgid", orgId.toString());
            this.getView().getPageCache().put("billno", billNo);
            this.getView().getPageCache().put("billid", Long.toString(billId));
            this.getView().getPageCache().put("viewbill", viewBill);
            this.getView().showConfirm(String.valueOf(errMsg), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("save"));
            return;
        } else if (!isView) {
            String str = ResManager.loadKDString("您没有‘%s’的‘查看’操作的功能权限",
                    "MobBillPermissin_1", "scmc-mobim-form", new Object[0]);
            String text = String.format(str, barCode);
            this.getView().showConfirm(text, MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("unsee"));
            return;
        } else if (!isModify) {
            // 没有修改权限跳转到查看界面
            this.scanSkip(barCode, orgId, viewBill, viewBill, scanMenu,pickOutbBill);
            return;
        }
        this.scanSkip(barCode, orgId, editBill, viewBill,scanMenu,pickOutbBill);
    }

    /**
     * Opens the edit form only for a saved bill whose edit and view form ids differ, and the view
     * form otherwise. A null bill, or one without number or status, opens the rescan prompt
     * instead.
     */
    private void scanSkip(String barCode, Long orgId, String editBill, String viewBill, String scanMenu,
                          DynamicObject pickOutbBill) {

        if (pickOutbBill != null && pickOutbBill.get("billno") != null && pickOutbBill.get("billstatus") != null) {
            String billNo = pickOutbBill.get("billno").toString();
            String billStatus = pickOutbBill.get("billstatus").toString();
            long billId = pickOutbBill.getLong("id");
            MobileFormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
            // A blank number or status, or a null org id, stops here without any message or form.
            if (StringUtils.isNotEmpty(billNo) && orgId != null && StringUtils.isNotEmpty(billStatus)) {
                mobileFormShowParameter.setCustomParam("billstatus", billStatus);
                mobileFormShowParameter.setCustomParam("billno", billNo);
                mobileFormShowParameter.setCustomParam("billid", billId);
                mobileFormShowParameter.setCustomParam("orgid", orgId);
                mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Floating);
                String isFromList = this.getView().getPageCache().get("isFromList");
                if (isFromList != null) {
                    mobileFormShowParameter.setCustomParam("isFromList", Boolean.valueOf(isFromList));
                }
                // A view-only caller passes the same id twice, so this test fails and the view
                // form opens.
                if (BillStatusEnum.SAVE.getValue().equals(billStatus) && !editBill.equals(viewBill)) {
                    mobileFormShowParameter.setFormId(editBill);
                } else {
                    mobileFormShowParameter.setFormId(viewBill);
                }
                this.getView().showForm(mobileFormShowParameter);

            }
        } else {
            String msg = ResManager.loadKDString("扫描结果为空。", "AppHomePlugin_1", "scmc-mobim-form", new Object[0]);
            this.rescan(msg, scanMenu);
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the "save" dialog from showBill is handled, and only when the result compares equal
        // to MessageBoxResult.Yes.
        if ("save".equals(callBackId) && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
            String billNo = this.getPageCache().get("billno");
            String viewBill = this.getPageCache().get("viewbill");
            // These cache entries were written in showBill just before the dialog was shown.
            Long billId = Long.parseLong(this.getPageCache().get("billid"));
            Long orgId = Long.parseLong(this.getPageCache().get("orgid"));
            if (!StringUtils.isEmpty(billNo) && !StringUtils.isEmpty(viewBill)) {
                MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
                formShowParameter.setCustomParam("billno", billNo);
                formShowParameter.setCustomParam("billid", billId);
                formShowParameter.setCustomParam("orgid", orgId);
                // The opened form receives "permission" = "isView" in addition to the bill and org
                // values.
                formShowParameter.setCustomParam("permission", "isView");
                formShowParameter.setFormId(viewBill);
                formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
                this.getView().showForm(formShowParameter);
            }
        }
    }

    /**
     * Opens the prompt box with the message under "barCode" and the scan menu. The "rescan" close
     * callback sends the returned data to closedCallBack, which restarts the scan.
     */
    private void rescan(String barCode, String scanMenu) {
        MobileFormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
        mobileFormShowParameter.setCustomParam("barCode", barCode);
        mobileFormShowParameter.setCustomParam("scanMenu", scanMenu);
        mobileFormShowParameter.setFormId("mobim_scanbar_prompt_box");
        mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        mobileFormShowParameter.setCloseCallBack(new CloseCallBack(this, "rescan"));
        this.getView().showForm(mobileFormShowParameter);
    }


}
