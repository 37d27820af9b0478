// Stand-in for another module's interface kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler: reacts to a changed field of a bill.
package kd.scmc.msmob.business.helper.change.handler;

import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

public interface IPropertyChangedHandler {

    void onPropertyChanged(PropertyChangedContext context);
}
