/*
 * Handles a busy answer during ringing. A request is answered by sending message 273 with normal
 * session data. A reply is routed by event type: type 4 sets call state 6 and sends event 272, and
 * types 5, 6, 7, 9 and 11 report code 2 through the matching listener notification. Unlisted
 * types, including 8, do nothing.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class RingAckBusyHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "RingAckBusyEvent");

        if (eventInfo.isRequest) {
            // The session data carries only from, to and rid, in the order the request gave them.
            String sdpInfo2 = CallManager.getInstance().wrapNormalSdp(eventInfo.from, eventInfo.to, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 273, sdpInfo2);

            Logger.debug("RingAckBusyEvent", "eventHandle(): result = " + 0);
        } else {
            // Code 2 here matches the no-answer handler, while the ok handler reports code 1 for
            // the same types.
            switch (eventInfo.eventType) {
                case 4: {
                    CallManager.getInstance().callState = 6;
                    CallManager.getInstance().sendEventWithType(272);
                    break;
                }
                case 5: {
                    CallManager.getInstance().notifyOpenDoor(2);
                    break;
                }
                case 6: {
                    CallManager.getInstance().notifyVideoOpen(2);
                    break;
                }
                case 7: {
                    CallManager.getInstance().notifyVideoClose(2);
                    break;
                }
                case 9: {
                    CallManager.getInstance().notifyReconnect(2);
                    break;
                }
                case 11: {
                    CallManager.getInstance().notifyHangup(2);
                    break;
                }
            }
        }
    }
}
