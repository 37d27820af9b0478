// Stand-in for the platform class kd.bos.entity.AppInfo: an app and the org function it works in.
package kd.bos.entity;

public class AppInfo {

    private final String orgFunc;

    public AppInfo(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    public String getOrgFunc() {
        return orgFunc;
    }
}
