/*
 * Picks the calculator to run on a bill, either for one changed entry field or for a system pass
 * over the whole bill. Every call builds a new manager, so callers get no shared state.
 */
package kd.scmc.mobim.common.design.factory;

/**
 * 计算工厂   处理字段计算逻辑
 * 编程方式: 工厂
 * 1、属性变化时的运行后操作事件,工厂会为不同的字段创建不同的处理器。
 * 2、系统运算时调用SysCalcManager
 */
public class BillCalcFactory {

    /**
     * Only "qty" and "qtyunit2nd" get a manager; any other name returns null, so callers must
     * check for null. A null name throws NullPointerException from the switch.
     */
    public static ClacManager createPropChangedCalcManager(String propertyName) {
        switch (propertyName){
            case "qty":
                return new PropCcalcByQtyManager();
            case "qtyunit2nd":
                return new PropCcalcByQtyUnit2ndManager();
            default:
                return null;
        }
    }

    public static ClacManager createSysCalcManager() {
        return new SysCalcManager();
    }
}
