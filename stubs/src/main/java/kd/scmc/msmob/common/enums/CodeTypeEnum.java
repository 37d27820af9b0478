// Stand-in for another module's enum kd.scmc.msmob.common.enums.CodeTypeEnum: the kinds of scanned code, with their captions.
package kd.scmc.msmob.common.enums;

public enum CodeTypeEnum {
    MATERIAL("material", "物料"), WAREHOUSE("warehouse", "仓库"), LOCATION("location", "仓位");

    private final String value;

    private final String name;

    CodeTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
