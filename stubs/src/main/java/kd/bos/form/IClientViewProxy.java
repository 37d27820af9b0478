// Stand-in for the platform interface kd.bos.form.IClientViewProxy: sends actions to the phone's page.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object args);
}
