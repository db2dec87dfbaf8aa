/*
 * Handles cancellation while a call is terminating. A request sets call state 6, arms timer A at
 * 100 and sends message 261 with the reason fixed to "0". A reply is acknowledged with message 272
 * addressed back to its sender, then the call is set to state 6 and event 272 is sent.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class TerminatingCancelHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "TerminatingCancelEvent");

        if (eventInfo.isRequest) {
            CallManager.getInstance().callState = 6;
            CallManager.getInstance().startTimerA(100);
            // Unlike the ringing cancel, this path ignores any reason carried by the event.
            String sdp = CallManager.getInstance().wrapSdpWithReason(eventInfo.from, eventInfo.to, eventInfo.rid, "0");
            Logger.debug("TerminatingCancelEvent", "eventHandle(): sdp = " + sdp);

            ClientManager.getInstance().sendSdpInfo((short) 261, sdp);

            Logger.debug("TerminatingCancelEvent", "eventHandle(): result = " + 0);
        } else {
            String sdp = CallManager.getInstance().wrapNormalSdp(eventInfo.to, eventInfo.from, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 272, sdp);
            CallManager.getInstance().callState = 6;
            CallManager.getInstance().sendEventWithType(272);
        }
    }
}
