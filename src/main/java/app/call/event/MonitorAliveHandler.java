/*
 * Answers a keep-alive request during monitoring. For a request event it starts timer A at 10000
 * ms and replies with a normal SDP under code 0x125. Non-request events are only logged.
 */
package app.call.event;

import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 处理：应答此信息，并重置A定时器
 */
public class MonitorAliveHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.log("MonitorAliveEvent", "eventHandle(): event info -> " + eventInfo);

        if (eventInfo.isRequest) {
            // 请求流程，则发送alive应答
        	CallManager.getInstance().startTimerA(10000);
            String strSdp = CallManager.getInstance().wrapNormalSdp(
                    eventInfo.from, eventInfo.to, eventInfo.rid);

            // The reply is built from the request's own from and to in the same order, not
            // swapped.
            ClientManager.getInstance().sendSdpInfo((short) 0x125, strSdp);
            Logger.log("MonitorAliveEvent", "eventHandle(): MonitorAliveRet:" + 0);
        }
    }

}
