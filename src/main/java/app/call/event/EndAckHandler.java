/*
 * Finishes a call on an ack-ok (state 8, command 272 in EventTable). It sets CallManager's shared
 * callState back to 0, then calls onState(1) on each registered listener, for requests and
 * responses alike.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.listener.IntercomListener;
import vendor.sdk.client.intercom.log.Logger;

public class EndAckHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.warn("EndAckOkEvent", "eventHandle(): event info -> " + eventInfo);

        CallManager.getInstance().callState = 0;

        for (IntercomListener listener : CallManager.getInstance().listeners) {
            listener.onState(1);
        }
    }
}
