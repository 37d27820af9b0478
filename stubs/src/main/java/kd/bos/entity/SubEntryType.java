// Stand-in for the platform class kd.bos.entity.SubEntryType: the row type of an entry inside an entry row.
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType(String name) {
        super(name);
    }
}
