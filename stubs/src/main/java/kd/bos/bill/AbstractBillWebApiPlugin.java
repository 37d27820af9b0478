// Stand-in for the platform class kd.bos.bill.AbstractBillWebApiPlugin: a web API plug-in that the AI assistant calls.
package kd.bos.bill;

import kd.bos.bill.events.AICommandEvent;

public abstract class AbstractBillWebApiPlugin {

    /** The assistant's command: its parameters come in the event, the answer goes back in it. */
    public void doAICommand(AICommandEvent event) {
    }
}
