/*
 * Parses a non-empty yyyy-MM-dd string into a Date and sets it on the model field; a parse failure
 * is turned into a localized business exception carrying the input and the parser message.
 */
package kd.scmc.mobim.common.design.strategy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;

import org.apache.commons.lang3.StringUtils;

public class DateTypeStrategy implements IDataTypeStrategy {
    @Override
    public void setValue(IDataModel model, String fieldKey, String fieldValue) {
        if (StringUtils.isEmpty(fieldValue)) {
            return;
        }
        // A new formatter is made on each call, so no mutable formatter state is shared between
        // calls; leniency is left at its default, so an out-of-range month or day rolls over
        // instead of failing.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat.parse(fieldValue);
            if (fieldKey != null) {
                model.setValue(fieldKey, date);
            }
        } catch (ParseException e) {
            String errMsg = String.format(ResManager.loadKDString("日期：%1$s 解析异常，错误信息为：%2$s", "DateTypeStrategy_1", "scmc-mobim-form"), fieldValue, e.getMessage());
            throw new KDBizException(errMsg);
        }
    }
}
