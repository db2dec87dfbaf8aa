/*
 * Answers a reconnect request in the stream-running state. It builds a reconnect SDP from from,
 * to, rid, cid and deviceMark, starts timer A at 10000 ms and sends the SDP with code 0x104.
 * Non-request events are only logged.
 */
package app.call.event;

import android.annotation.SuppressLint;
import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public  class StreamRunningReconnectHandler implements EventListener {

    @Override
    @SuppressLint("LongLogTag")
	public void handleEvent(EventInfo eventInfo) {
    	TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo,"StreamRunningReconnectEvent");

        if (eventInfo.isRequest) {
            // 请求流程，则发送应答
            String strSdp = CallManager.getInstance().wrapReconnectSdp(
                    eventInfo.from, eventInfo.to, eventInfo.rid, eventInfo.cid, eventInfo.deviceMark);

            CallManager.getInstance().startTimerA(10000);

            ClientManager.getInstance().sendSdpInfo((short) 0x104, strSdp);
            Logger.log("StreamRunningReconnectEvent", "eventHandle(): result = " + 0);
        }
    }

}
