/*
 * Registry that picks the IDataTypeStrategy for a field-type key such as "qty" or "date"; each
 * constant holds one strategy instance, reused across calls.
 */
package kd.scmc.mobim.common.enums;

import kd.scmc.mobim.common.design.strategy.BaseDataStrategy;
import kd.scmc.mobim.common.design.strategy.DateTypeStrategy;
import kd.scmc.mobim.common.design.strategy.IDataTypeStrategy;
import kd.scmc.mobim.common.design.strategy.MulBaseDataStrategy;
import kd.scmc.mobim.common.design.strategy.QtyTypeStrategy;
import kd.scmc.mobim.common.design.strategy.TextTypeStrategy;

public enum DataTypeHandle {
    /**
     * 文本型标识字段赋值
     */
    TEXTTYPESET("text",new TextTypeStrategy()),

    /**
     * 数量型标识字段赋值
     */
    QTYTYPESET("qty",new QtyTypeStrategy()),

    /**
     * 多选基础资料标识字段赋值
     */
    MULIBDTYPESET("multibasedata",new MulBaseDataStrategy()),

    /**
     * 基础资料型标识字段赋值
     */
    BDTYPESET("basedata",new BaseDataStrategy()),

    /**
     * 日期型标识字段赋值
     */
    DATETYPESET("date",new DateTypeStrategy());


    private IDataTypeStrategy dataTypeStrategy;

    private String dataType;

    DataTypeHandle(String dataType,IDataTypeStrategy dataTypeStrategy){
        this.dataType = dataType;
        this.dataTypeStrategy = dataTypeStrategy;
    }

    /**
     * Although this is an instance method, it ignores its own constant and scans all values, so
     * any constant can serve as the entry point, e.g. "multibasedata" returns the
     * MulBaseDataStrategy; an unknown or null key returns null, so callers must check before
     * calling setValue.
     */
    public  IDataTypeStrategy getDataTypeStrategy(String dataType){
        IDataTypeStrategy toStrategy = null;
        for (DataTypeHandle dataTypeHandle : DataTypeHandle.values()) {
            if (dataTypeHandle.dataType.equals(dataType)) {
                toStrategy = dataTypeHandle.dataTypeStrategy;
                break;
            }
        }
        return toStrategy;
    }
}
