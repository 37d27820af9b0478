// Stand-in for another module's class kd.scmc.msmob.pojo.InvQueryFieldMappingRelation: a bill field and the stock balance field it filters by, matches or takes.
package kd.scmc.msmob.pojo;

public class InvQueryFieldMappingRelation {

    private String pcFieldKey;

    private String realBalFieldKey;

    private String invFilterFieldKey;

    private Boolean filter;

    private Boolean match;

    private Boolean update;

    private Integer row;

    private Integer returnOrder;

    public String getPcFieldKey() {
        return pcFieldKey;
    }

    public void setPcFieldKey(String pcFieldKey) {
        this.pcFieldKey = pcFieldKey;
    }

    public String getRealBalFieldKey() {
        return realBalFieldKey;
    }

    public void setRealBalFieldKey(String realBalFieldKey) {
        this.realBalFieldKey = realBalFieldKey;
    }

    public void setInvFilterFieldKey(String invFilterFieldKey) {
        this.invFilterFieldKey = invFilterFieldKey;
    }

    public Boolean getFilter() {
        return filter;
    }

    public void setFilter(Boolean filter) {
        this.filter = filter;
    }

    public Boolean getMatch() {
        return match;
    }

    public void setMatch(Boolean match) {
        this.match = match;
    }

    public Boolean getUpdate() {
        return update;
    }

    public void setUpdate(Boolean update) {
        this.update = update;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public void setReturnOrder(Integer returnOrder) {
        this.returnOrder = returnOrder;
    }
}
