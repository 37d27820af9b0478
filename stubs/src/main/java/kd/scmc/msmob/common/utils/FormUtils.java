// Stand-in for another module's class kd.scmc.msmob.common.utils.FormUtils: the project's own kd.scmc.mobim.common.utils.FormUtils holds the same members.
package kd.scmc.msmob.common.utils;

/** F7 listeners and the key of an operation, as the project's own FormUtils gives them. */
public class FormUtils extends kd.scmc.mobim.common.utils.FormUtils {
}
