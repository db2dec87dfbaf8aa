package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class ConnectingTimeoutHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.warn("ConnectingTimeOutEvent", "eventHandle(): event info -> " + eventInfo);
        // Stops timer A before notifying listeners with 3; callState is left unchanged here.
        CallManager.getInstance().stopTimerA();
        CallManager.getInstance().notifyAnswer(3);
    }
}
