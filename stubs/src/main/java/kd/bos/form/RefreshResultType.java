// Stand-in for the platform enum kd.bos.form.RefreshResultType: how a mobile form's pull-to-refresh ended.
package kd.bos.form;

public enum RefreshResultType {
    Success
}
