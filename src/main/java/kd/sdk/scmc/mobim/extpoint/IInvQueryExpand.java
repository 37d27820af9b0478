package kd.sdk.scmc.mobim.extpoint;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 库存查询业务对象扩展点: extra stock filters for a bill row, and extra fields for the inventory
 * query list, its head and its detail rows.
 */
public interface IInvQueryExpand {

    /**
     * Puts the extra filter for the bill's row under "filter" in filterMap.
     */
    void getExpandFilter(DynamicObject bill, String entrykey, int row, String operatekey, Map<String, QFilter> filterMap);

    /**
     * Adds list group-by fields: field key to column.
     */
    void getExpandListFields(Map<String, String> groupByFields);

    /**
     * Adds detail head group-by fields: field key to column.
     */
    void getExpandHeadFields(Map<String, String> groupByFields);

    /**
     * Adds fields that the detail rows query and show; by default none.
     */
    default void getExpandDetailEntryFields(Set<String> allQueryFieldSet, Set<String> showFieldSet) {
    }
}
