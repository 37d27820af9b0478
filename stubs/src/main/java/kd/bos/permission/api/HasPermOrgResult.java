// Stand-in for the platform class kd.bos.permission.api.HasPermOrgResult: the orgs a user holds a right in.
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {

    private final boolean allOrgs;

    private final List<Long> orgs;

    public HasPermOrgResult(boolean allOrgs, List<Long> orgs) {
        this.allOrgs = allOrgs;
        this.orgs = orgs;
    }

    public boolean hasAllOrgPerm() {
        return allOrgs;
    }

    public List<Long> getHasPermOrgs() {
        return orgs;
    }

    @Override
    public String toString() {
        return allOrgs ? "all orgs" : String.valueOf(orgs);
    }
}
