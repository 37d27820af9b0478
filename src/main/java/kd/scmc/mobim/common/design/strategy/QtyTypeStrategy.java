/*
 * Parses a non-empty string into a BigDecimal and sets it on the model field.
 */
package kd.scmc.mobim.common.design.strategy;

import java.math.BigDecimal;

import kd.bos.entity.datamodel.IDataModel;

import org.apache.commons.lang3.StringUtils;

public class QtyTypeStrategy implements IDataTypeStrategy{
    @Override
    public void setValue(IDataModel model, String fieldKey, String fieldValue) {
        if (StringUtils.isEmpty(fieldValue)) {
            return;
        }
        // BigDecimal keeps the scale as written, so "1.50" stays 1.50; non-numeric input throws
        // NumberFormatException.
        BigDecimal qty = new BigDecimal(fieldValue);
        if (fieldKey != null) {
            model.setValue(fieldKey, qty);
        }
    }
}
