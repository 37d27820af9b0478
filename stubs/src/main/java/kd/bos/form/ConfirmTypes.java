// Stand-in for the platform enum kd.bos.form.ConfirmTypes: the look of a confirmation.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete, Wait, Fail
}
