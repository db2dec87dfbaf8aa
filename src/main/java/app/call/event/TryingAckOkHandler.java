/*
 * Handles a successful answer to a call attempt. The event type selects the kind of session, named
 * in the logs as 1 device call, 2 app call and 3 monitor; each sets a call state and informs
 * listeners in its own way. After the switch, whatever the type, the rate timer starts at 5000,
 * the heartbeat at 15000, and event 293 is sent.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.listener.IntercomListener;
import vendor.sdk.client.intercom.log.Logger;

public class TryingAckOkHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "TryingAckOkEvent");

        switch (eventInfo.eventType) {
            case 1: {
                Logger.debug("TryingAckOkEvent", "eventHandle(): device call success");
                CallManager.getInstance().callState = 2;
                // The event is stamped with videoDevice before it goes unchanged to every
                // registered listener, so listeners see camera status beside the original fields.
                eventInfo.cameraOnline = CallManager.getInstance().videoDevice;

                for (IntercomListener listener : CallManager.getInstance().listeners) {
                    listener.onEvent(eventInfo);
                }
                break;
            }
            case 2: {
                Logger.debug("TryingAckOkEvent", "eventHandle(): app call success");
                CallManager.getInstance().callState = 2;
                // The app-call path also stamps cameraOnline, but the event is not passed on;
                // listeners receive only code 1.
                eventInfo.cameraOnline = CallManager.getInstance().videoDevice;
                CallManager.getInstance().notifyCode(1);
                break;
            }
            case 3: {
                Logger.debug("TryingAckOkEvent", "eventHandle(): monitor success");
                CallManager.getInstance().callState = 3;
                CallManager.getInstance().notifyStatus(1,
                        CallManager.getInstance().monitorHookSupported, CallManager.getInstance().videoDevice);
                break;
            }
        }

        Logger.debug("TryingAckOkEvent", "eventHandle(): send heart beat");

        CallManager.getInstance().startRateTimer(5000);
        CallManager.getInstance().startHeartBeatTimer(15000);

        CallManager.getInstance().sendEventWithType(293);
    }
}
