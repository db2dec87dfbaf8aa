/*
 * Handles a monitor timeout according to the event's type. Types 5, 6 and 7 report code 3 to the
 * matching open-door or video notification and stop there. Types 8 and 10 can end by sending event
 * 261 through CallManager. Any type the switch does not list sets call state 6 and sends event 272
 * instead.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.EventInfo;

public class MonitorTimeOutHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "MonitorTimeOutEvent");

        switch (eventInfo.eventType) {
            case 5: {
                CallManager.getInstance().notifyOpenDoor(3);
                return;
            }
            case 6: {
                CallManager.getInstance().notifyVideoOpen(3);
                return;
            }
            case 7: {
                CallManager.getInstance().notifyVideoClose(3);
                return;
            }
            case 8: {
                // When ClientManager reports video OK, type 8 returns without doing anything;
                // otherwise it reports network error code 3 and then sends event 261.
                if (!ClientManager.getInstance().isVideoOk()) {
                    CallManager.getInstance().notifyNetworkError(3);
                    break;
                }
                return;
            }
            // Type 10 starts timer A with 0, then falls through to event 261.
            case 10: {
                CallManager.getInstance().startTimerA(0);
                break;
            }
            default: {
                CallManager.getInstance().callState = 6;
                CallManager.getInstance().sendEventWithType(272);
                return;
            }
        }

        CallManager.getInstance().sendEventWithType(261);
    }
}
