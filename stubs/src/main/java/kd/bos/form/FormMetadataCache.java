// Stand-in for the platform class kd.bos.form.FormMetadataCache: a form's configuration.
package kd.bos.form;

import kd.bos.standin.Store;

/** A form of a stored entity belongs to the entity's "app" (the data file's meta). */
public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(Store.get().type(formId).getAppId());
    }
}
