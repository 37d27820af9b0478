package kd.scmc.mobim.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Decides whether an F7 field's value differs between an old and a new value, comparing by type.
 */
public class PropChangedHelper {

    // 判断F7类型字段是否值有变化
    public static boolean isItemF7Changed(Object newValue, Object oldValue) {
        // Two nulls leave this false, and equal non-null values return false before any type
        // check.
        boolean isChanged = false;
        if (newValue != null && oldValue == null) {
            isChanged = true;
        } else if (newValue == null && oldValue != null) {
            isChanged = true;
        } else if (newValue != null && oldValue != null) {
            if (newValue.equals(oldValue)) {
                return false;
            }
            // For these scalar types, unequal values always count as changed.
            if (oldValue instanceof String) {
                return true;
            } else if (oldValue instanceof Integer) {
                return true;
            } else if (oldValue instanceof Long) {
                return true;
            } else if (oldValue instanceof BigDecimal) {
                return true;
            } else if (oldValue instanceof DynamicObject) {
                // Base data objects are compared by their id, so two instances of the same record
                // are no change; newValue is cast on the assumption that it has the same type as
                // oldValue.
                Long oldDyId = ((DynamicObject)oldValue).getLong("id");
                Long newDyId = ((DynamicObject)newValue).getLong("id");
                return !oldDyId.equals(newDyId);
            } else if (oldValue instanceof DynamicObjectCollection) {
                List<String> newValueNums = new ArrayList<>(10);
                List<String> oldValueNums = new ArrayList<>(10);
                for (DynamicObject newOrg : (DynamicObjectCollection)newValue) {
                    String newValueNum = newOrg.getDynamicObject(1).getString("number");
                    newValueNums.add(newValueNum);
                }
                for (DynamicObject oldOrg : (DynamicObjectCollection)oldValue) {
                    String oldValueNum = oldOrg.getDynamicObject(1).getString("number");
                    oldValueNums.add(oldValueNum);
                }
                // Compares the number of the object at property index 1 of each row, ignoring
                // order: old [A, B] against new [B, A] is no change, while new [A, A] against old
                // [A, B] has the same size but lacks B, so it counts as a change.
                isChanged = newValueNums.size() != oldValueNums.size() || !newValueNums.containsAll(oldValueNums);
            }
        }
        return isChanged;
    }
}
