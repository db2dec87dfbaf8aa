/*
 * Handles a "not supported" reply to a server monitor. A request is answered with a normal SDP
 * built from from, to and rid, sent with code 0x112. A reply instead reports result 2 through the
 * CallManager notifier for eventType 5, 6, 7 or 9. For type 4 it sets callState to 6 and raises
 * event 272.
 */
package app.call.event;

import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 服务器主动监测，返回不支持此类型监测
 */
public  class MonitorAckNoHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
    	TextBuilders.concatAndLog("eventHandle(): event info -> ",eventInfo, "MonitorAckNoEvent");

        // Only the request branch sends anything back to the peer; the reply branch acts locally
        // through CallManager.
        if (eventInfo.isRequest) {
            // 请求流程
            String strSdp = CallManager.getInstance().wrapNormalSdp(
                    eventInfo.from, eventInfo.to, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 0x112, strSdp);
            Logger.log("MonitorAckNoEvent", "eventHandle(): result = " + 0);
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

                // Any other eventType ends here with no notification and no change to callState.
                default:
                    break;
            }
        }
    }
}
