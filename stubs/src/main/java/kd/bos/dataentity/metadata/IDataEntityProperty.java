// Stand-in for the platform interface kd.bos.dataentity.metadata.IDataEntityProperty: one named field of a type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    IDataEntityType getParent();

    kd.bos.dataentity.entity.LocaleString getDisplayName();
}
