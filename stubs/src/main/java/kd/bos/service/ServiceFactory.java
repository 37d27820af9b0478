// Stand-in for the platform class kd.bos.service.ServiceFactory: the platform's services by interface.
package kd.bos.service;

import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.inte.api.IInteService;
import kd.bos.standin.Store;

/** IInteService reads the data file's context "timezone" (a zone id), else the machine's zone. */
public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        if (type == IInteService.class) {
            IInteService service = () -> {
                Object zone = Store.get().context("timezone");
                DynamicObject row = new DynamicObject(new DynamicObjectType("inte_timezone"));
                row.set("number", zone == null ? TimeZone.getDefault().getID() : zone.toString());
                return row;
            };
            return type.cast(service);
        }
        throw new IllegalArgumentException("no stand-in service for " + type.getName());
    }
}
