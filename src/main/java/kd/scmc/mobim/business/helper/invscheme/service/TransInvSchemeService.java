/*
 * Supplies defaults for a transfer bill: inbound values come from the receiving organization and
 * outbound values from the sending one. Each side prefers a header field, "inorg" or "outorg", and
 * falls back to "org" when the bill's entity type lacks it, so bills with one organization or two
 * are both served. Only the organization type yields a value. Owners come from the default-owner
 * helper for the chosen organization, keepers are the organization itself, and supplier or
 * customer types give null. The interface's getDefaultOwner always returns null; inbound owners
 * are returned as ids by the row-index overload.
 */
package kd.scmc.mobim.business.helper.invscheme.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.MetaDataHelper;
import kd.scmc.im.business.helper.OwnerHelper;
import kd.scmc.im.utils.CommonUtils;

import org.apache.commons.lang3.StringUtils;

public class TransInvSchemeService extends AbstractSchemeService {

    public TransInvSchemeService(DynamicObject bill) {
        super(bill);
    }

    /**
     * 根据货主类型，获得调入组织的默认货主
     * @param field 货主类型
     * @param rowIndex 分录行号
     * @return 默认货主id
     */
    public Object getDefaultOwner(String field, int rowIndex) {
        // The field argument only gates on emptiness; the real owner type is read from the row at
        // rowIndex inside getOwner, and the result is an id, not a loaded record.
        if (StringUtils.isEmpty(field))
            return null; // 无货主类型时，为空货主

        DynamicObject inorg = null;
        // Field existence is checked on the bill's entity type, so a bill without "inorg" uses its
        // single "org" for the inbound side.
        if (MetaDataHelper.isExistField(bill.getDataEntityType(), "inorg")) {
            inorg = (DynamicObject) this.getValue("inorg");
        } else {
            inorg = (DynamicObject) this.getValue("org");
        }
        return getOwner(inorg, rowIndex);
    }


    /**
     * 根据保管者类型获取保管者信息
     * @param field 保管者类型字段
     * @param entryData 当前分录行信息
     * @return 返回保管者，默认为空
     */
    protected Object getKeeper(String field,  DynamicObject entryData) {
        Object keeper = null; // 返回对象
        DynamicObject org = null; //获取组织信息
        // Only a null field returns early; any name other than "outkeepertype", including
        // "keepertype" or an empty string, takes the default branch and uses the inbound
        // organization.
        if (field == null)
            return keeper;
        // 1.调出保管者类型取调出组织，否则取调入组织
        switch (field) {
            case "outkeepertype":
                if (MetaDataHelper.isExistField(bill.getDataEntityType(), "outorg")) {
                    org = (DynamicObject) this.getValue("outorg");
                } else {
                    org = (DynamicObject) this.getValue("org");
                }
                break;
            default:
                if (MetaDataHelper.isExistField(bill.getDataEntityType(), "inorg")) {
                    org = (DynamicObject) this.getValue("inorg");
                } else {
                    org = (DynamicObject) this.getValue("org");
                }
                break;
        }

        //2.获取保管者类型，进行赋值
        Object keeperTypeObj = entryData.get(field); // 保管者类型
        if (keeperTypeObj != null) {
            switch (keeperTypeObj.toString()) {
                case "bos_org":
                    keeper = org;
                    break;
                case "bd_supplier":
                case "bd_customer":
                    keeper = null;
                    break;
                default:
                    break;
            }
        }else {
            keeper = null; // 无保管者类型，为空
        }
        return keeper;
    }


    /**
     * 获取调入组织对应的默认货主
     * @param org 调入组织
     * @param rowIndex 分录行号
     * @return 该组织对应的货主id
     */
    protected Object getOwner(DynamicObject org, int rowIndex) {
        Object ownerId = null;
        // The owner type is read by row index through getValue rather than from an entry object,
        // so rowIndex must address an existing row of the bill's entry.
        Object inOwnerType = this.getValue("ownertype", rowIndex); // 调入货主类型
        if (!("bos_org".equals(inOwnerType))) {
            return ownerId; // 非组织，则为空货主
        }

        if (CommonUtils.isNull(org)) {
            return ownerId; //调入组织为空，则为空货主
        }
        // The cast expects a Long primary key and would throw ClassCastException for any other key
        // type.
        Long orgId = (Long)org.getPkValue();
        //根据组织获得默认货主
        ownerId = OwnerHelper.getOwnerDefValue(orgId);
        return ownerId;
    }

    /**
     * 通过调出组织，获得默认的调出货主
     * @param org 调出组织
     * @param entryData 当前分录行信息
     * @return 调出货主
     */
    protected Object getOutOwner(DynamicObject org, DynamicObject entryData) {
        Object owner = null;
        // Unlike getOwner, the outbound owner type comes from the entry object itself, and the
        // helper's id is loaded as a cached "bos_org" record when it is not null.
        Object inOwnerType = entryData.get("outownertype"); // 调出货主类型
        if (!("bos_org".equals(inOwnerType))) {
            return owner; // 非组织，则为空货主
        }

        if (CommonUtils.isNull(org)) {
            return owner; //org为空，则为空货主
        }
        Long orgId = (Long)org.getPkValue();
        //根据组织获得默认货主
        Long ownerId = (Long)OwnerHelper.getOwnerDefValue(orgId);
        if (ownerId != null) {
            owner = BusinessDataServiceHelper.loadSingleFromCache(ownerId, "bos_org");
        }
        return owner;
    }

    // 接口重写
    @Override
    public DynamicObject getDefaultOwner(String type, DynamicObject entry) {
        // 不提供默认货主
        return null;
    }

    /**
     * The type argument is ignored; the keeper resolves against the inbound organization using the
     * row's "keepertype".
     */
    @Override
    public DynamicObject getDefaultKeeper(String type, DynamicObject entry) {
        // type 未使用，取调入组织
        return (DynamicObject)getKeeper("keepertype", entry);
    }

    @Override
    public DynamicObject getDefaultOutOwner(String type, DynamicObject entryData) {
        // The type only gates on emptiness; getOutOwner then reads the actual out-owner type from
        // the row's "outownertype".
        if (StringUtils.isEmpty(type))
            return null; // 无货主类型时，为空货主
        DynamicObject outOrg;
        if (MetaDataHelper.isExistField(bill.getDataEntityType(), "outorg")) {
            outOrg =  (DynamicObject)this.getValue("outorg");
        } else {
            outOrg = (DynamicObject) this.getValue("org");
        }
        return (DynamicObject)getOutOwner(outOrg, entryData);
    }

    @Override
    public DynamicObject getDefaultOutKeeper(String type, DynamicObject entryData) {
        // Resolves against the outbound organization, "outorg" or else "org", using the row's
        // "outkeepertype"; type is ignored.
        return (DynamicObject) getKeeper("outkeepertype", entryData); // 调出保管者类型
    }
}
