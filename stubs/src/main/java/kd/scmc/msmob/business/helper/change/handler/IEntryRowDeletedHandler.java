// Stand-in for another module's interface kd.scmc.msmob.business.helper.change.handler.IEntryRowDeletedHandler: reacts to a deleted entry row.
package kd.scmc.msmob.business.helper.change.handler;

import kd.bos.dataentity.entity.DynamicObject;

public interface IEntryRowDeletedHandler {

    void onEntryRowDeleted(DynamicObject pcEntity, String pcEntryKey, int rowIndex);
}
