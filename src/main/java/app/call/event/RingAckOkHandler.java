/*
 * Handles an accepted answer during ringing and acts only on the event type; isRequest is not
 * read. Type 4 sets call state 6 and sends event 272. Types 5, 6, 7 and 11 report code 1 through
 * the matching notification. Type 9 rebuilds the connection and video before heartbeats resume.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.EventInfo;

public class RingAckOkHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "RingAckOkEvent");

        switch (eventInfo.eventType) {
            case 4: {
                CallManager.getInstance().callState = 6;
                CallManager.getInstance().sendEventWithType(272);
                break;
            }
            case 5: {
                // Type 5 stops the heartbeat and starts timer A with 5000 before notifying
                // listeners.
                CallManager.getInstance().stopHeartBeatTimer();
                CallManager.getInstance().startTimerA(5000);
                CallManager.getInstance().notifyOpenDoor(1);
                break;
            }
            case 6: {
                CallManager.getInstance().notifyVideoOpen(1);
                break;
            }
            case 7: {
                CallManager.getInstance().notifyVideoClose(1);
                break;
            }
            // Type 8 is matched with no action, as with any unlisted type.
            case 8: {
                break;
            }
            case 9: {
                // Reconnect order is: open the connection with type 0 and no extra data, open
                // video, start the heartbeat at 15000, send event 293, and only then notify
                // listeners with code 1.
                ClientManager.getInstance().startConnect((short) 0, null);
                ClientManager.getInstance().openVideo();
                CallManager.getInstance().startHeartBeatTimer(15000);
                CallManager.getInstance().sendEventWithType(293);
                CallManager.getInstance().notifyReconnect(1);
                break;
            }
            case 11: {
                CallManager.getInstance().notifyHangup(1);
                break;
            }
        }
    }
}
