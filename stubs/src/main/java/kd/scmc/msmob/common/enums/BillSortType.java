// Stand-in for another module's enum kd.scmc.msmob.common.enums.BillSortType: the direction a list sorts a field in.
package kd.scmc.msmob.common.enums;

public enum BillSortType {
    ASC, DESC
}
