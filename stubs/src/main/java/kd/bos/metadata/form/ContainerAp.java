// Stand-in for the platform class kd.bos.metadata.form.ContainerAp: the design of a container on a form, known by its key.
package kd.bos.metadata.form;

public class ContainerAp<T> {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
