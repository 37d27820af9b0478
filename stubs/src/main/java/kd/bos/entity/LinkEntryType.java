// Stand-in for the platform class kd.bos.entity.LinkEntryType: the row type of an entry that records a row's source rows.
package kd.bos.entity;

public class LinkEntryType extends EntryType {

    public LinkEntryType(String name) {
        super(name);
    }
}
