/*
 * Handles cancellation while ringing. A request moves the call to state 6, arms timer A at 100 and
 * sends message 261 carrying the event's own reason. A reply may first announce a transfer target,
 * then acknowledges with message 272 and sends event 272.
 */
package app.call.event;

import android.text.TextUtils;
import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class RingCancelHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "RingCancelEvent");

        if (eventInfo.isRequest) {
            Logger.debug("RingCancelEvent", "eventHandle(): request");

            CallManager.getInstance().callState = 6;
            CallManager.getInstance().startTimerA(100);
            String sdp = CallManager.getInstance().wrapSdpWithReason(eventInfo.from, eventInfo.to, eventInfo.rid, eventInfo.reason);

            ClientManager.getInstance().sendSdpInfo((short) 261, sdp);

            Logger.debug("RingCancelEvent", "eventHandle(): result = " + 0);
        } else {
            // The transfer is announced only when all three conditions hold: device type 774,
            // reason "10" or "0", and a non-empty transfer value. For example, reason "5" with a
            // transfer value present still skips it.
            if (eventInfo.deviceType == 774
                    && ("10".equals(eventInfo.reason)
                    || "0".equals(eventInfo.reason))
                    && !TextUtils.isEmpty(eventInfo.transfer)) {
                CallManager.getInstance().notifyTransfer(eventInfo.transfer);
            }

            Logger.debug("RingCancelEvent", "eventHandle(): ack");

            // The acknowledgement swaps from and to, so it is addressed back toward the sender.
            String sdp = CallManager.getInstance().wrapNormalSdp(eventInfo.to, eventInfo.from, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 272, sdp);

            CallManager.getInstance().callState = 6;
            CallManager.getInstance().sendEventWithType(272);
        }
    }
}
