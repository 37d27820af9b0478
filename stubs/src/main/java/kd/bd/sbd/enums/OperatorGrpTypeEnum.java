// Stand-in for another module's enum kd.bd.sbd.enums.OperatorGrpTypeEnum: the kinds of operator group.
package kd.bd.sbd.enums;

/** An operator group's "operatorgrouptype": its purchase, sales or inventory group. */
public enum OperatorGrpTypeEnum {
    PURCHASEGRP("PURCHASE"), SALEGRP("SALE"), INVENTORYGRP("INVENTORY");

    private final String value;

    OperatorGrpTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
