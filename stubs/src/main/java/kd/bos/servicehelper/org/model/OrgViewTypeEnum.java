// Stand-in for the platform enum kd.bos.servicehelper.org.model.OrgViewTypeEnum: org views, named by the duty codes of the data file.
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {
    IS_ORGUNIT("01"),
    IS_PURCHASE("02"),
    IS_SALE("03"),
    IS_ADMINISTRATIVE("04"),
    IS_INVENTORY("05"),
    IS_ACCOUNTING("10"),
    IS_QC("20");

    private final String viewType;

    OrgViewTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
