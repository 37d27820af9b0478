// Stand-in for another module's interface kd.scmc.msmob.business.helper.change.handler.IEntryRowDeletedHandler: reacts to a deleted entry row.
package kd.scmc.msmob.business.helper.change.handler;

import kd.scmc.msmob.business.helper.change.context.RowDeletedContext;

public interface IEntryRowDeletedHandler {

    void onEntryRowDeleted(RowDeletedContext context);
}
