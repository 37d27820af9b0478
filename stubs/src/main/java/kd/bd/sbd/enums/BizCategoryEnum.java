// Stand-in for another module's enum kd.bd.sbd.enums.BizCategoryEnum: the business categories that limit material types.
package kd.bd.sbd.enums;

/** BZ is the standard category, stored as "BZ" in "bd_bizcategory.number". */
public enum BizCategoryEnum {
    BZ("BZ");

    private final String value;

    BizCategoryEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
