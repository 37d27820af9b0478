package kd.sdk.scmc.mobim.extpoint;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 单据库存查询返回扩展点: runs after stock picked in the inventory query has been written back to a
 * bill of the entity it names.
 */
public interface MobImBillInvQueryExpand {

    /**
     * The bill entity this extension serves.
     */
    String getEntityKey();

    void afterReturnData(IFormView view, DynamicObject pcEntity, String pcEntryKey, Long curEntryRowId, List<Long> newEntryRowIds);
}
