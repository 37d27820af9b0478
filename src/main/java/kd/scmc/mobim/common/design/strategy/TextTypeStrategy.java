/*
 * Sets a non-empty string on the model field unchanged; empty or null input leaves the field as it
 * is.
 */
package kd.scmc.mobim.common.design.strategy;

import kd.bos.entity.datamodel.IDataModel;

import org.apache.commons.lang3.StringUtils;

public class TextTypeStrategy implements IDataTypeStrategy {
    @Override
    public void setValue(IDataModel model, String fieldKey, String fieldValue) {
        if (StringUtils.isEmpty(fieldValue)) {
            return;
        }
        if (fieldKey != null) {
            model.setValue(fieldKey, fieldValue);
        }
    }
}
