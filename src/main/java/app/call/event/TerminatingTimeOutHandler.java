package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class TerminatingTimeOutHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.debug("TerminatingTimeOutEvent", "eventHandle(): event info -> " + eventInfo);

        // Timer A is stopped first. The event's contents are only logged and do not change the
        // outcome.
        CallManager.getInstance().stopTimerA();

        CallManager.getInstance().callState = 6;
        CallManager.getInstance().sendEventWithType(272);
    }
}
