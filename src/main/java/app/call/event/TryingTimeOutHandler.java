/*
 * Handles a call-attempt timeout: it stops timer A, sets the call state to 0 and passes the text
 * "0" to every registered listener. The event's contents are only logged.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.listener.IntercomListener;
import vendor.sdk.client.intercom.log.Logger;

public class TryingTimeOutHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.debug("TryingTimeOutEvent", "eventHandle(): event info -> " + eventInfo);

        CallManager.getInstance().stopTimerA();

        CallManager.getInstance().callState = 0;

        for (IntercomListener listener : CallManager.getInstance().listeners) {
            listener.onText("0");
        }
    }
}
