// Stand-in for the platform class kd.bos.form.field.OrgEdit: the picker of an org field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {

    private String orgFunc;

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    public String getOrgFunc() {
        return orgFunc;
    }
}
