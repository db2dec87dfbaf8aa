/*
 * Handles a successful reply in the stream-running state by eventType. Type 4 sets callState to 6
 * and sends event 272. Type 5 stops the heartbeat, starts timer A at 5000 ms and reports open-door
 * result 1. Types 6 and 7 report video open and close, and type 9 reconnects. Other types do
 * nothing.
 */
package app.call.event;

import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;

/**
 * 终端Stream Running态下，处理OK消息
 */
public  class StreamRunningAckOkHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
    	TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo,"StreamRunningAckOkEvent");
        // 按事件类型分别处理
        switch (eventInfo.eventType) {
            case 4:
                CallManager.getInstance().callState = 6;
                CallManager.getInstance().sendEventWithType(272);
                break;

            case 5:
                CallManager.getInstance().stopHeartBeatTimer();
                CallManager.getInstance().startTimerA(5000);
                CallManager.getInstance().notifyOpenDoor(1);
                break;

            case 6:
                CallManager.getInstance().notifyVideoOpen(1);
                break;

            case 7:
                CallManager.getInstance().notifyVideoClose(1);
                break;

            case 9:
                // A type 9 reply restarts the connection with code 0 and a null payload and opens
                // both audio and video. It then starts the 15000 ms heartbeat and sends event 293
                // before calling notifyReconnect(1).
                ClientManager.getInstance().startConnect((short) 0x0000, null);
                ClientManager.getInstance().openAudio();
                ClientManager.getInstance().openVideo();

                CallManager.getInstance().startHeartBeatTimer(15000);
                CallManager.getInstance().sendEventWithType(293);

                CallManager.getInstance().notifyReconnect(1);
                break;
        }
    }
}
