/*
 * Handles a timeout in the stream-running state by eventType. Types 5, 6 and 7 report result 3
 * through the open-door, video-open and video-close notifiers. Type 8 reports a network error
 * unless media is working, and type 10 starts timer A at 0 and sends event 261. Any other type
 * sets callState to 6 and sends event 272.
 */
package app.call.event;

import android.annotation.SuppressLint;
import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;

public  class StreamRunningTimeOutHandler implements EventListener {

    @Override
    @SuppressLint("LongLogTag")
	public void handleEvent(EventInfo eventInfo) {
    	TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "StreamRunningTimeOutEvent");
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
                // Type 8 is ignored if either video or audio reports ok, so a network error is
                // raised only when both report not ok. The ringing variant checks video only.
                if (ClientManager.getInstance().isVideoOk() || ClientManager.getInstance().isAudioOk()) {
                    return;
                }
                CallManager.getInstance().notifyNetworkError(3);
                CallManager.getInstance().sendEventWithType(261);
                break;
            }

            case 10: {
                CallManager.getInstance().startTimerA(0);
                CallManager.getInstance().sendEventWithType(261);
                break;
			}
            default:
                CallManager.getInstance().callState = 6;
                CallManager.getInstance().sendEventWithType(272);
                break;
        }
    }
}
