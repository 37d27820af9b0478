/*
 * Parses a non-empty string as one long id and sets it on the model field.
 */
package kd.scmc.mobim.common.design.strategy;

import kd.bos.entity.datamodel.IDataModel;

import org.apache.commons.lang3.StringUtils;

public class BaseDataStrategy implements IDataTypeStrategy{
    @Override
    public void setValue(IDataModel model, String fieldKey, String fieldValue) {
        if (StringUtils.isEmpty(fieldValue)) {
            return;
        }
        // Non-numeric input throws NumberFormatException here, before the model is changed.
        long id = Long.parseLong(fieldValue);
        if (fieldKey != null) {
            model.setValue(fieldKey, id);
        }
    }
}
