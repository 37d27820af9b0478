// Stand-in for another module's enum kd.scmc.msmob.common.enums.LogicSymbol: how a condition joins the ones before it.
package kd.scmc.msmob.common.enums;

public enum LogicSymbol {
    AND, OR
}
