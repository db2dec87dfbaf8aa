/*
 * Handles cancellation while a call is being tried. A request sends message 261 with the reason
 * "0". A reply sends message 272 back toward its sender by swapping from and to. Both paths then
 * set call state 6 and send event 272.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class TryingCancelHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "TryingCancelEvent");

        // Unlike the ringing and terminating cancel handlers, this one starts no timer A on the
        // request path.
        if (eventInfo.isRequest) {
            String sdp = CallManager.getInstance().wrapSdpWithReason(eventInfo.from, eventInfo.to, eventInfo.rid, "0");
            Logger.debug("TryingCancelEvent", "eventHandle(): sdp = " + sdp);

            ClientManager.getInstance().sendSdpInfo((short) 261, sdp);

            Logger.debug("TryingCancelEvent", "eventHandle(): result = " + 0);
        } else {
            String sdp = CallManager.getInstance().wrapNormalSdp(eventInfo.to, eventInfo.from, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 272, sdp);
        }

        CallManager.getInstance().callState = 6;
        CallManager.getInstance().sendEventWithType(272);
    }
}
