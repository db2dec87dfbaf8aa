/*
 * Handles a busy reply while monitoring. For a request, it wraps a normal SDP from from, to and
 * rid and sends it with code 0x111. Otherwise it passes result 2 to the CallManager notifier that
 * matches eventType. For type 4 it instead sets callState to 6 and sends event 272.
 */
package app.call.event;

import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 服务器主动监视，在对方忙状态下，返回此处理方法
 */
public  class MonitorAckBusyHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
    	TextBuilders.concatAndLog("eventHandle(): event info -> ",eventInfo, "MonitorAckBusyEvent");

        if (eventInfo.isRequest) {
            // 请求流程
            String strSdp = CallManager.getInstance().wrapNormalSdp(
                    eventInfo.from, eventInfo.to, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 0x111, strSdp);
            Logger.log("MonitorAckBusyEvent",  "eventHandle(): result = " + 0);
        } else {
            // 应答流程，则根据业务类型通知
			switch (eventInfo.eventType) {
			// Event types other than 4, 5, 6, 7 and 9 leave the switch with no notification and no
			// state change.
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
