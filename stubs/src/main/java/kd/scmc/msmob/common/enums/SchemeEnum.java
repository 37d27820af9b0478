// Stand-in for another module's enum kd.scmc.msmob.common.enums.SchemeEnum: what the query schemes reserve.
package kd.scmc.msmob.common.enums;

public enum SchemeEnum {

    /** The name of the scheme a form keeps of its last query. */
    RECENT_SCHEME_NAME("最近方案");

    private final String name;

    SchemeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
