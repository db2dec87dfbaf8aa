/*
 * Sends an open-video request in the stream-running state. A normal SDP from from, to and rid is
 * sent with code 0x120 once timer A has been started at 10000 ms.
 */
package app.call.event;

import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 通知DS打开视频传输
 */
public class StreamRunningOpenVideoHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.log("StreamRunningOpenVideoEvent", "eventHandle(): event info -> " + eventInfo);
        String strSdp = CallManager.getInstance().wrapNormalSdp(eventInfo.from, eventInfo.to, eventInfo.rid);

        // 监听OpenVideoAck的Timer A
        CallManager.getInstance().startTimerA(10000);

        // Apart from log tags, 0x120 here, 0x121 for close video and 0x122 for open door are the
        // only differences among these three handlers.
        ClientManager.getInstance().sendSdpInfo((short) 0x120, strSdp);
        Logger.log("StreamRunningOpenVideoEvent", "eventHandle(): result = " + 0);
    }
}
