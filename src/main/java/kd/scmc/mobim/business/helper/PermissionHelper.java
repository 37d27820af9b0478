/*
 * Checks and collects a user's permitted organizations for inventory forms on mobile, passing the
 * view type "15" to PermissionServiceHelper. getPermissionAndStartedOrgs first requires at least
 * one permission org from NewInvOrgHelper. It then returns the inventory org ids that are both
 * permitted and started. doBillPermission serializes that array into the mobile show parameter,
 * where the opened form can read it.
 */
package kd.scmc.mobim.business.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scmc.im.business.helper.NewInvOrgHelper;

public class PermissionHelper {

    private static Log log = LogFactory.getLog(PermissionHelper.class);

    /**
     * App id handed to getAllPermOrgs together with a fixed permission item id.
     */
    private final static String INV_APP_ID = "=9Q86DR2P+Q";


    public static boolean checkPermission(Long userId, Long orgId, String appId, String entityNum,
                                          String permItemId) {
        log.info(
            "调用PermissionServiceHelper方法【checkPermission】传入参数userId【{}】，orgId【{}】，appId【{}】，entityNum【{}】，permItemId【{}】",
            userId, orgId, appId, entityNum, permItemId);
        int hasPermResult = PermissionServiceHelper.checkPermission(userId, orgId, "15", appId, entityNum, permItemId);
        log.info("调用PermissionServiceHelper方法【checkPermission】hasPermResult【{}】", hasPermResult);
        // Only a result of exactly 1 counts as permitted; any other code gives false.
        return hasPermResult == 1;
    }

    /**
     * 获取当前有权限的组织 和 已启用的组织
     */
    public static Object[] getPermissionAndStartedOrgs(String formId) {
        if (!checkInvOrgPermOfUser(formId)) {
            // An empty array, never null, comes back when the user has no permission orgs or none
            // that are permitted and started, so callers can serialize it directly.
            return new Object[0];
        }
        Object[] orgIdList = NewInvOrgHelper.getHasPermissionAndStartedInvOrgIds(formId);
        if (orgIdList == null || orgIdList.length == 0) {
            return new Object[0];
        }
        return orgIdList;
    }

    /**
     * 创建库存组织权限过滤参数
     *
     * @param showParameter 移动表单显示参数
     * @param formid        菜单的FormId
     */
    public static void doBillPermission(MobileFormShowParameter showParameter, String formid) {
        Object[] orgIdList = getPermissionAndStartedOrgs(formid);
        // The org ids are stored as a JSON string under HasPermissionAndStartedInvOrg, and the key
        // is written even when the array is empty.
        showParameter.getCustomParams()
            .put("HasPermissionAndStartedInvOrg", SerializationUtils.toJsonString(orgIdList));
    }

    /**
     * 校验当前权限用户是否启用库存组织
     */
    public static boolean checkInvOrgPermOfUser(String formId) {
        List<Map<String, String>> permissionOrgs = NewInvOrgHelper.getPermissionOrgs(formId);
        return permissionOrgs != null && !permissionOrgs.isEmpty();
    }

    /**
     * 获取所以用户有权限的库存组织
     *
     * @param userId    当前用户Id
     * @param entityNum 实体标识
     * @return 组织ID集合
     */
    public static List<Long> getAllPermOrgsFromUser(Long userId, String entityNum) {
        HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(userId, "15", INV_APP_ID, entityNum,
            "47150e89000000ac");
        // Null is returned only when the user has all-org permission and the list is empty, so
        // callers must tell null apart from an empty list.
        if (allPermOrgs.hasAllOrgPerm() && allPermOrgs.getHasPermOrgs()
            .isEmpty()) {
            return null;
        }
        return allPermOrgs.getHasPermOrgs();
    }

}
