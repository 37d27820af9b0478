// Stand-in for another module's interface kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable: marks a page on which the bill may be changed.
package kd.scmc.msmob.plugin.tpl.basetpl;

public interface IMobBillEditable {
}
