/*
 * Handles a "not supported" reply in the stream-running state, stopping timer A first. A request
 * is then answered with a normal SDP under code 0x112. A reply reports result 2 through the
 * notifier for eventType 5, 6, 7 or 9, and for type 4 sets callState to 6 and raises event 272.
 */
package app.call.event;

import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public  class StreamRunningAckNoHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.log("StreamRunningAckNoEvent", "eventHandle(): event info -> " + eventInfo);
        CallManager.getInstance().stopTimerA();
        CallManager.getInstance().stopTimerA();

        // Only the request branch sends a message. The reply branch acts locally, and other event
        // types there do nothing.
        if (eventInfo.isRequest) {
            // 请求流程
            String strSdp = CallManager.getInstance().wrapNormalSdp(
                    eventInfo.from, eventInfo.to, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 0x112, strSdp);
            Logger.log("StreamRunningAckNoEvent", "eventHandle(): result = " + 0);
        } else {
            // 应答流程，则根据业务类型通知
            switch (eventInfo.eventType) {
                case 6:
                    CallManager.getInstance().notifyVideoOpen(2);
                    break;

                case 5:
                    CallManager.getInstance().notifyOpenDoor(2);
                    break;

                case 7:
                    CallManager.getInstance().notifyVideoClose(2);
                    break;

                case 9:
                    CallManager.getInstance().notifyReconnect(2);
                    break;

                case 4:
                    CallManager.getInstance().callState = 6;
                    CallManager.getInstance().sendEventWithType(272);
                    break;
            }
        }
    }

}
