package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * ack返回结果，无效
 *
 */
public class ConnectingAckNoHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.debug("ConnectingAckNoEvent", "eventHandle(): event info -> " + eventInfo);

        // Stops timer A and reports code 2 to listeners, leaving the call state unchanged.
        CallManager.getInstance().stopTimerA();
        CallManager.getInstance().notifyAnswer(2);
    }
}
