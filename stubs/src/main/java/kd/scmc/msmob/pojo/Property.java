// Stand-in for another module's class kd.scmc.msmob.pojo.Property: one property a code was parsed into.
package kd.scmc.msmob.pojo;

public class Property {

    private final String propertyType;

    private final PropertyValue propertyValue;

    public Property(String propertyType, PropertyValue propertyValue) {
        this.propertyType = propertyType;
        this.propertyValue = propertyValue;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public PropertyValue getPropertyValue() {
        return propertyValue;
    }
}
