/*
 * Handles a refusal while a call is being tried. A request is answered with message 274 built from
 * the event's from, to and rid. A reply ends the attempt by setting call state 6 and sending event
 * 272. Neither path starts or stops a timer.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class TryingAckNoHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "TryingAckNoEvent");

        if (eventInfo.isRequest) {
            String sdpInfo2 = CallManager.getInstance().wrapNormalSdp(eventInfo.from, eventInfo.to, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 274, sdpInfo2);

            Logger.debug("TryingAckNoEvent", "eventHandle(): result = " + 0);
        } else {
            CallManager.getInstance().callState = 6;
            CallManager.getInstance().sendEventWithType(272);
        }
    }
}
