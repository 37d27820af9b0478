// Stand-in for the platform class kd.bos.entity.BillEntityType: a stored entity that has a bill status.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    public BillEntityType(String name) {
        super(name);
    }

    public String getBillStatus() {
        return "billstatus";
    }

    public String getBillNo() {
        return "billno";
    }
}
