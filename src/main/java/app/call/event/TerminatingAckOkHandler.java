/*
 * Finishes a call once the terminating state receives its OK reply. It stops the connect, A, B,
 * heartbeat and rate timers and calls ClientManager.closeAll. It then sets callState to 8 and
 * sends event 272.
 */
package app.call.event;

import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 当前处于终止状态，收到应答消息
 */
public class TerminatingAckOkHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.log("TerminatingAckOkEvent", "eventHandle(): event info -> " + eventInfo);
        // Every timer is stopped before closeAll, so none can fire against connections that are
        // already closed.
        CallManager.getInstance().stopTimerConnect();
        CallManager.getInstance().stopTimerA();
        CallManager.getInstance().stopTimerB();
        CallManager.getInstance().stopHeartBeatTimer();
        CallManager.getInstance().stopRateTimer(); // 停止码率计数器
        ClientManager.getInstance().closeAll();
        // callState is set only after closeAll returns, and event 272 is sent last, after the
        // state change.
        CallManager.getInstance().callState = 8;
        CallManager.getInstance().sendEventWithType(272);
    }
}
