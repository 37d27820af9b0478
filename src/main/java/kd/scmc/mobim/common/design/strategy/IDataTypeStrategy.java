/*
 * Common contract for writing a raw string value into one model field by type.
 */
package kd.scmc.mobim.common.design.strategy;

import kd.bos.entity.datamodel.IDataModel;

public interface IDataTypeStrategy {

    public void setValue(IDataModel model, String fieldKey, String fieldValue);

}
