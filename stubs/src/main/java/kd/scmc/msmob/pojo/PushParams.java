// Stand-in for another module's class kd.scmc.msmob.pojo.PushParams: what a source list pushes, and into which bill and form.
package kd.scmc.msmob.pojo;

import kd.bos.orm.query.QFilter;

public class PushParams {

    private String srcEntityKey;
    private String srcMainEntryKey;
    private QFilter srcEntityFilter;
    private String targetEntityKey;
    private String targetMobFormKey;

    public String getSrcEntityKey() {
        return srcEntityKey;
    }

    public void setSrcEntityKey(String srcEntityKey) {
        this.srcEntityKey = srcEntityKey;
    }

    public String getSrcMainEntryKey() {
        return srcMainEntryKey;
    }

    public void setSrcMainEntryKey(String srcMainEntryKey) {
        this.srcMainEntryKey = srcMainEntryKey;
    }

    public QFilter getSrcEntityFilter() {
        return srcEntityFilter;
    }

    public void setSrcEntityFilter(QFilter srcEntityFilter) {
        this.srcEntityFilter = srcEntityFilter;
    }

    public String getTargetEntityKey() {
        return targetEntityKey;
    }

    public void setTargetEntityKey(String targetEntityKey) {
        this.targetEntityKey = targetEntityKey;
    }

    public String getTargetMobFormKey() {
        return targetMobFormKey;
    }

    public void setTargetMobFormKey(String targetMobFormKey) {
        this.targetMobFormKey = targetMobFormKey;
    }
}
