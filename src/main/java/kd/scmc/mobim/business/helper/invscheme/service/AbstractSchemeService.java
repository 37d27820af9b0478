/*
 * Base class for the per-form services. It holds the bill and offers reads of header fields and
 * entry-row fields, plus organization lookups through the platform's org unit service.
 * getDefaultOwner(invOrg, reqOrg) resolves an owner id from the inventory org's delegation
 * relation. When no delegated orgs are found, it falls back to the owner list of the bill's "org"
 * field. getOwnerList gives an org's owners with its settlement company appended, and subclasses
 * build their defaults from getValue and getOwnerList.
 */
package kd.scmc.mobim.business.helper.invscheme.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scmc.im.business.helper.OwnerHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 缺省库存管理方案所有者保管者取值服务抽象类
 * 
 *
 */
public abstract class AbstractSchemeService implements InvSchemeService{

	/**
	 * Every lookup reads from this bill. setBill replaces it, so an instance serves one bill at a
	 * time.
	 */
	protected DynamicObject bill = null;
	
	public DynamicObject getBill() {
		return bill;
	}

	public void setBill(DynamicObject bill) {
		this.bill = bill;
	}

	public AbstractSchemeService(DynamicObject bill) {
		this.bill = bill;
	}
	public Object getValue(String key){
		return bill.get(key);
	}
	/**
	 * Reads a field from the i-th row of "billentry"; i must be within that collection's size.
	 */
	public Object getValue(String key, int i){
		DynamicObjectCollection entry = bill.getDynamicObjectCollection("billentry");
		return entry.get(i).get(key);
	}

	/**
	 * 根据业务组织获取结算组织信息
	 * 
	 * @param bizOrgId
	 *            业务组织
	 * @return settleOrgId 结算组织
	 */
	protected Long getCompanyByOrg(Long bizOrgId) {
		// A null org id returns null without calling the org service.
		Long settleOrgId = null;
		if (bizOrgId != null) {
			settleOrgId = queryCompanyId(bizOrgId);
		}
		return settleOrgId;
	}
	
	/**
	 * 获取委托人默认值
	 * 
	 * @param invOrg
	 * @param reqOrg
	 * @return
	 */
	Long getDefaultOwner(DynamicObject invOrg, DynamicObject reqOrg) {
		// Returns an id, not an object. Example: delegated orgs [100, 200] with reqOrg's company
		// 200 give 200. With company 300, the orgId of the first detail flagged isDefault is
		// returned. With no delegated orgs, the first id from the bill org's owner list is
		// returned, and null when nothing applies.
		if (invOrg == null) {
			return null;
		}
		
		Map<String, Object> delegation = getDelegationOrgList((Long)invOrg.getPkValue());
		List<Long> orgIds = (List<Long>) delegation.get("orgId");

		if (orgIds == null || orgIds.size() == 0) {
			// 查询库存组织对应的货主
		    DynamicObject orgDyc = (DynamicObject)this.getValue("org");
			List<Object> ownerList = this.getOwnerList(orgDyc);
			if (ownerList.size() > 0) {
				return Long.valueOf(ownerList.get(0).toString());
			}
		} else {
			// 根据需求库存组织查询结算组织
			if (reqOrg == null) {
				return null;
			}
			Long companyByOrg = getCompanyByOrg((Long)reqOrg.getPkValue());
			
			if (orgIds.contains(companyByOrg)) {
				return companyByOrg;
			} else { //查取授权方案中的默认授权组织
	    		List<Map<String, Object>> detailList = (List<Map<String, Object>>) delegation.get("data");
				for (Map<String, Object> detailMap : detailList ) {
					Boolean isDefault = (Boolean) detailMap.get("isDefault");
					if(isDefault) {
						if(detailMap.get("orgId") != null) {
							// The id may arrive as a type other than Long, so it is converted
							// through its string form.
							return detailMap.get("orgId") instanceof Long ? (Long) detailMap.get("orgId") : Long.valueOf(detailMap.get("orgId").toString());
						}
					}
				}
	    	}
		}

		return null;
	}
	
	/**
	 * 获得组织授权方案信息
	 * @param orgId
	 * @return
	 */
	private Map<String, Object> getDelegationOrgList(Long orgId) {
		// 查询库存组织授权方案
		OrgRelationParam param = new OrgRelationParam();
		param.setOrgId(orgId);
		param.setFromViewType("10");
		param.setToViewType("05");
		param.setDirectViewType("fromorg");
		return OrgUnitServiceHelper.getOrgRelation(param);
	}

	/**
	 * 查询返回结算组织
	 * 
	 * @param bizOrgId
	 *            业务组织
	 */
	private Long queryCompanyId(Long bizOrgId) {
		Long settleOrgId = null;
		Map<String, Object> map = OrgUnitServiceHelper.getCompanyByOrg(bizOrgId, Boolean.FALSE,
				Boolean.TRUE);
		if (map != null) {
			// Stays null when the org service returns no map.
			settleOrgId = (Long) map.get("id");
		}
		return settleOrgId;
	}

	/**
	 * 根据库存组织，获取所有者集合
	 * 
	 * @param org
	 * @return
	 */
	protected List<Object> getOwnerList(DynamicObject org) {
		// A null org gives an empty list, not null, so callers can call size() or isEmpty()
		// directly.
		List<Object> array = new ArrayList<Object>();
		if (org != null) {
			Long orgId = (Long) org.getPkValue();
			array = queryOwnerList(orgId);
		}
		return array;
	}
	
    /**
     * 根据库存组织获取所有者
     * 
     * @param orgId
     * @return
     */
    private List<Object> queryOwnerList(Long orgId) {
        List<Object> ownerArray = OwnerHelper.getOwners(orgId);
        // The helper's list is copied before appending. The settlement company id goes last, so
        // element 0 is the first helper owner whenever one exists.
        List<Object> array = new ArrayList<Object>(ownerArray);
        Map<String, Object> companyByOrg = OrgUnitServiceHelper.getCompanyByOrg(orgId, Boolean.FALSE, Boolean.TRUE);
        if (companyByOrg != null) {
            Object settleOrgId = companyByOrg.get("id");
            if (settleOrgId != null && StringUtils.isNotEmpty(settleOrgId.toString())) {
                array.add(settleOrgId);
            }
        }
        return array;
    }
}
