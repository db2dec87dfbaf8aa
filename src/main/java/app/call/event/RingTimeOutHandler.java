/*
 * Handles a timeout while ringing, dispatching on eventType. Types 5, 6 and 7 report result 3
 * through the open-door, video-open and video-close notifiers. Type 8 reports a network error
 * unless video is working, and type 10 starts timer A at 0 and creates send event 261 with
 * argument 1. Any other type sets callState to 6 and sends event 272.
 */
package app.call.event;

import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;

public  class RingTimeOutHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
    	TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo,"RingTimeOutEvent");
        // 按事件类型分别处理
        switch (eventInfo.eventType) {
            case 6:
                CallManager.getInstance().notifyVideoOpen(3);
                break;

            case 5:
                CallManager.getInstance().notifyOpenDoor(3);
                break;

            case 7:
                CallManager.getInstance().notifyVideoClose(3);
                break;

            case 8: {
                // When ClientManager reports video as working, type 8 returns without notifying or
                // sending anything; the stream-running variant also accepts working audio.
                if (ClientManager.getInstance().isVideoOk()) {
                    return;
                }
                CallManager.getInstance().notifyNetworkError(3);
                CallManager.getInstance().sendEventWithType(261);
                break;
            }

		case 10: {
			CallManager.getInstance().startTimerA(0);
			CallManager.getInstance().createNewSendEvent(261, 1);
			break;
		}

            default:
                CallManager.getInstance().callState = 6;
                CallManager.getInstance().sendEventWithType(272);
                break;
        }
    }
}
