// Stand-in for the platform enum kd.bos.entity.filter.CompareTypeEnum: how a filter item compares.
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    EQUAL("="), CHECKBOXEQUAL("checkbox="), ORGEQUAL("org=");

    private final String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
