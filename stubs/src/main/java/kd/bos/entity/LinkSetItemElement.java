// Stand-in for the platform class kd.bos.entity.LinkSetItemElement: an entry and the sub-entry that records its rows' sources.
package kd.bos.entity;

public class LinkSetItemElement {

    private final String parentEntityKey;

    private final String linkEntityKey;

    public LinkSetItemElement(String parentEntityKey, String linkEntityKey) {
        this.parentEntityKey = parentEntityKey;
        this.linkEntityKey = linkEntityKey;
    }

    public String getParentEntityKey() {
        return parentEntityKey;
    }

    public String getLinkEntityKey() {
        return linkEntityKey;
    }
}
