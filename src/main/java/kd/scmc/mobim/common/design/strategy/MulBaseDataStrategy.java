/*
 * Splits a comma-separated string into long ids and sets the resulting array on a multi-select
 * model field.
 */
package kd.scmc.mobim.common.design.strategy;

import kd.bos.entity.datamodel.IDataModel;

import org.apache.commons.lang3.StringUtils;

public class MulBaseDataStrategy implements IDataTypeStrategy{
    @Override
    public void setValue(IDataModel model, String fieldKey, String fieldValue) {
        if (StringUtils.isEmpty(fieldValue)) {
            return;
        }
        // Parts are not trimmed: "1, 2" yields " 2", which Long.parseLong rejects with
        // NumberFormatException.
        String[] ids = fieldValue.split(",");
        Object[] longIds = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            longIds[i] = Long.parseLong(ids[i]);
        }
        if (fieldKey != null) {
            model.setValue(fieldKey,longIds);
        }

    }

}
