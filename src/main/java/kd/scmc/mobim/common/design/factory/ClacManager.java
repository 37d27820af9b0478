/*
 * Two calculation entry points, one for the whole bill and one for a single entry row. Both do
 * nothing by default.
 */
package kd.scmc.mobim.common.design.factory;

import kd.bos.dataentity.entity.DynamicObject;

public interface ClacManager {
    default void calculate(DynamicObject billObj) {

    }

    default void calculate(DynamicObject billObj, int rowIndex) {

    }

}
