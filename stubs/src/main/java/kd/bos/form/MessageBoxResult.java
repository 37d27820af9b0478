// Stand-in for the platform enum kd.bos.form.MessageBoxResult: the answer to a confirmation.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel, None
}
