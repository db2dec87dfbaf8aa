package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * ack返回结果，有效
 *
 */
public class ConnectingAckOkHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.debug("ConnectingAckOkEvent", "eventHandle(): event info -> " + eventInfo);

        // Timer A is stopped before state 5 is set and listeners receive code 1.
        CallManager.getInstance().stopTimerA();

        CallManager.getInstance().callState = 5;
        CallManager.getInstance().notifyAnswer(1);
    }
}
