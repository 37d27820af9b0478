// Stand-in for another module's class kd.scmc.msmob.pojo.PropertyValue: the id of the row a parsed property names.
package kd.scmc.msmob.pojo;

public class PropertyValue {

    private final Long id;

    public PropertyValue(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
