/*
 * Handles a busy result while a call is being tried. A request is answered with message 273 and
 * then arms timer B. A reply reports the busy outcome according to its event type, then ends the
 * call with state 6 and event 272 whatever the type.
 */
package app.call.event;

import android.text.TextUtils;
import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class TryingBusyHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "TryingBusyEvent");

        if (eventInfo.isRequest) {
            String sdpInfo2 = CallManager.getInstance().wrapNormalSdp(eventInfo.from, eventInfo.to, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 273, sdpInfo2);

            Logger.debug("TryingBusyEvent", "eventHandle(): result = " + 0);

            // Unlike the other request handlers, this one starts timer B (90000), after the send.
            CallManager.getInstance().startTimerB(90000);
        } else {
            switch (eventInfo.eventType) {
                case 2: {
                    Logger.debug("TryingBusyEvent", "eventHandle(): app call busy");

                    // For an app call, reason "12" or "13" leads to a transfer: the target is
                    // announced only when it is non-empty, and code 5 is not sent. Any other
                    // reason, null included, reports code 5. For example, reason "12" with an
                    // empty transfer notifies nothing.
                    if ("12".equals(eventInfo.reason)
                            || "13".equals(eventInfo.reason)) {
                        if (!TextUtils.isEmpty(eventInfo.transfer)) {
                            CallManager.getInstance().notifyTransfer(eventInfo.transfer);
                        }
                    } else {
                        CallManager.getInstance().notifyCode(5);
                    }
                    break;
                }
                // A monitor session reports status 5 together with the hook-support and
                // video-device flags.
                case 3: {
                    CallManager.getInstance().notifyStatus(5,
                            CallManager.getInstance().monitorHookSupported, CallManager.getInstance().videoDevice);
                    break;
                }
            }

            CallManager.getInstance().callState = 6;
            CallManager.getInstance().sendEventWithType(272);
        }
    }
}
