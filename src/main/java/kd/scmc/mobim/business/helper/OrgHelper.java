/*
 * Wraps organization and permission platform services for mobile inventory forms. getPermInvOrgIds
 * turns a user's permitted organizations into a list filtered by the view type "15" and logs each
 * service call at info level. The other two methods pass their arguments straight to
 * OrgUnitServiceHelper. One returns the organizations linked to an inventory org in the purchase
 * view. The other returns the default org found through delegation relationships.
 */
package kd.scmc.mobim.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgHelper {

    private static Log log = LogFactory.getLog(OrgHelper.class);

    /**
     * 取当前用户下的库存组织
     */
    public static List<Long> getPermInvOrgIds(long userId) {
        log.info("OrgHelper类调用【PermissionServiceHelper的getUserHasPermOrgs】传入参数userId：【{}】", userId);

        HasPermOrgResult orgs = PermissionServiceHelper.getUserHasPermOrgs(userId);

        log.info("OrgHelper类调用【PermissionServiceHelper的getUserHasPermOrgs方法】返回参数orgs：【{}】", orgs);

        // Starts empty, so a user who has no permitted organizations gets an empty list rather
        // than null.
        List<Long> invPermOrgs = new ArrayList<>(32);
        // 如果有库存组织的全部权限直接从获取数据库库存组织的id
        if (orgs.hasAllOrgPerm()) {
            invPermOrgs = OrgUnitServiceHelper.getAllOrg("15");
            log.info("OrgHelper类调用【OrgUnitServiceHelper的getAllOrg方法】返回参数invPermOrgs：【{}】", invPermOrgs);
        } else {
            List<Long> hasPermOrgs = orgs.getHasPermOrgs();
            if (hasPermOrgs != null && hasPermOrgs.size() > 0) {

                log.info(
                    "OrgHelper类调用【PermissionServiceHelper的filterOrgDuty方法】传入参数hasPermOrgs：【{}】，orgViewType:【{}】",
                    hasPermOrgs, "05");
                invPermOrgs =
                    OrgUnitServiceHelper.filterOrgDuty(hasPermOrgs, "15");

                log.info("OrgHelper类调用【OrgUnitServiceHelper的filterOrgDuty方法】返回参数invPermOrgs：【{}】",
                    invPermOrgs);
            }

        }
        return invPermOrgs;
    }

    /**
     * 根据库存组织获取采购组织
     */
    public static List<Long> getPurOrgsFromInvOrg(Long invOrgId) {
        // Uses the inventory view as the source view and the purchase view as the target, with the
        // final flag passed as true.
        return OrgUnitServiceHelper.getFromOrgs(OrgViewTypeEnum.IS_INVENTORY.getViewType(), invOrgId,
            OrgViewTypeEnum.IS_PURCHASE.getViewType(), true);
    }

    /**
     * 根据组织间委托关系获取默认组织
     *
     * @param orgId          源组织
     * @param fromViewType   源组织视图
     * @param toViewType     目标视图
     * @param directViewType 默认视图
     * @return 默认组织
     */
    public static Long getDefaultOrgByDelegation(Long orgId, String fromViewType, String toViewType,
                                                 String directViewType) {
        OrgRelationParam param = new OrgRelationParam();
        param.setOrgId(orgId);
        param.setFromViewType(fromViewType);
        param.setToViewType(toViewType);
        param.setDirectViewType(directViewType);
        // 直接委托关系包含自身
        param.setIncludeSelf(true);
        return OrgUnitServiceHelper.getOrgForFormDefValue(param);

    }

}
