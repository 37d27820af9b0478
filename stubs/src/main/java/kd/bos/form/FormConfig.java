// Stand-in for the platform class kd.bos.form.FormConfig: what the platform knows of a form.
package kd.bos.form;

public class FormConfig {

    private final String appId;

    public FormConfig(String appId) {
        this.appId = appId;
    }

    /** The app the form belongs to. */
    public String getAppId() {
        return appId;
    }
}
