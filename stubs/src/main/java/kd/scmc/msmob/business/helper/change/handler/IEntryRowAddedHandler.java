// Stand-in for another module's interface kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler: fills a new entry row of a bill.
package kd.scmc.msmob.business.helper.change.handler;

import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

public interface IEntryRowAddedHandler {

    void onEntryRowAdded(RowAddedContext context);
}
