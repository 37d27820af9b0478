/*
 * Drives the mobile adjustment-bill header edit page by adding editing behaviour to the view
 * plugin. The constructor registers a property-changed handler, and registerListener hooks the
 * business-type lookup, which beforeF7Select then narrows to the supported business types. When
 * the business type really changes, propertyChanged reruns the after-entry-added operation on the
 * main entry, and every property change then refreshes the main entry title. New entry rows take
 * the bill's organization as keeper and a default owner found from that organization's accounting
 * organizations, falling back to its company.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.scmc.mobim.common.enums.AdjustBusinessType;
import kd.scmc.mobim.common.utils.FormUtils;
import kd.scmc.mobim.plugin.form.adjustbill.handler.AdjustBillEditPropertyChangedHandler;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 *<p>
 *	移动端调整单编辑页面插件
 *</p>
 */
public class AdjustBillEditPlugin
		extends AdjustBillViewPlugin
		implements IAdjustBillPagePlugin, IMobBillEditable, BeforeF7SelectListener {
	public AdjustBillEditPlugin() {
		registerPropertyChangedHandler(new AdjustBillEditPropertyChangedHandler());
	}

	/* F7监听字段标识集 */
	private static final String[] F7_FIELD_KEYS = {
			"biztype"
	};

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only the "biztype" lookup is hooked here, and beforeF7Select does nothing for any other
		// key.
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);

		String mobileFieldName = e.getProperty().getName();
		// Only the first entry of the change set is compared, so the decision rests on row 0
		// alone.
		if(mobileFieldName.equals("biztype")){
			ChangeData[] changeSet = e.getChangeSet();
			ChangeData changeData = changeSet[0];
			Object newValue = changeData.getNewValue();
			Object oldValue = changeData.getOldValue();
			boolean isEquals = DataChangedHandlerHelper.equals(oldValue, newValue, mobileFieldName);
			// Skipping equal values keeps a reselect of the same business type from rerunning the
			// entry operation.
			if(!isEquals){
				DataChangedHandlerHelper.afterEntryAddedOperation(this, this.getEntryRowAddedHandler(), this.getEntryEntity(), null);
			}

		}
		// This runs on every property change, not only on biztype changes.
		setMainEntryTitle();
	}

	@Override	/* 新增行从此字段读取当前页面的标识 */
	public String getEntryFormKey() {
		String entryKey = this.getEntryEntity();
		return this.getEntryEditFormKey(entryKey);
	}	

	@Override
	public String getViewFormId() {
		return getBillViewFormKey();
	}
	
	@Override
	public String getBillSubEntryEditFormKey() {
		return "mobim_adjustbillsubedit";
	}

	@Override	/* 设置新分录中部分字段默认值 */
	protected void newEntrySetValue(DynamicObject newPcEntryRow, DynamicObject pcEntity) {
		super.newEntrySetValue(newPcEntryRow, pcEntity);
		newPcEntryRow.set("keepertype", "bos_org");
		newPcEntryRow.set("keeper", pcEntity.get("org"));
		newPcEntryRow.set("ownertype", "bos_org");
		// The owner is a bos_org object loaded from cache when the organization id is non-zero,
		// otherwise the plain value 0L.
		newPcEntryRow.set("owner", getOwnerDefValue(pcEntity.getDynamicObject("org").getLong("id")));
	}

	@Override	/* F7字段前置插件 */
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String fieldKey = e.getProperty().getName();
		switch(fieldKey) {
		case "biztype":
			this.beforeSelectBizType(e);
			break;
		default:
			break;
		}
	}

	/*
	 * 业务类型字段
	 */
	protected void beforeSelectBizType(BeforeF7SelectEvent e) {
		ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
		Set<AdjustBusinessType> supportedBizTypes = AdjustBusinessType.getSupportedBizTypes();
		// The list keeps only rows whose id is one of the primary keys from
		// AdjustBusinessType.getSupportedBizTypes(), collected into a set so duplicates collapse.
		showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", supportedBizTypes.stream().map(AdjustBusinessType::getBizTypePkValue).collect(Collectors.toSet())));
	}

    /**
     * A null or 0 id returns 0L with no lookup. Otherwise the first accounting organization from
     * getOwners is used; if there is none, the id of the organization's company is used, or 0L
     * when no company map comes back. That id is then loaded from the bos_org cache. Example:
     * owners [101, 205] give owner 101.
     */
    private Object getOwnerDefValue(Long toOrgId) {
        if (toOrgId != null && !toOrgId.equals(0L)) {
            // 获取库存货主集
            ArrayList<Object> orgIds = getOwners(toOrgId);

            Object defOwnerId;
            if (orgIds.isEmpty()) {
                // 获取组织所属的公司
                Map<String, Object> map = OrgUnitServiceHelper.getCompanyByOrg(toOrgId, false, true);
                defOwnerId = map != null && !map.isEmpty() ? map.get("id") : 0L;
            }
            else {
                defOwnerId = orgIds.get(0);
            }

            // 加载默认货主
            QFilter filter = new QFilter("id", "=", defOwnerId);
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_org", new QFilter[] {
                    filter });
            return dynamicObject;
        }
        else {
            return 0L;
        }
    }

    /**
     * Returns the accounting organizations reached from an inventory organization through the
     * inventory-to-accounting view, in lookup order with duplicates dropped. A null id or an empty
     * lookup gives an empty list. Example: a lookup result of [101, 101, 205] yields [101, 205].
     */
    private ArrayList<Object> getOwners(Long orgId) {
        ArrayList<Object> array = new ArrayList<Object>(10);
        if (orgId == null) {
            return array;
        }
        // 获取库存组织对应的核算组织
        List<Long> ownerOrgs = OrgUnitServiceHelper.getFromOrgs(OrgViewTypeEnum.IS_INVENTORY.getViewType(), orgId,
                OrgViewTypeEnum.IS_ACCOUNTING.getViewType());

        if (ownerOrgs == null || ownerOrgs.isEmpty()) {
            return array;
        }
        for (int i = 0; i < ownerOrgs.size(); i++) {
            Long ownerOrgId = ownerOrgs.get(i);
            if (array.contains(ownerOrgId) == false) {
				array.add(ownerOrgs.get(i));
			}
        }
        return array;
    }
	
}
