/*
 * Sends a close-video request in the stream-running state. It wraps a normal SDP from from, to and
 * rid, starts timer A at 10000 ms and sends the SDP with code 0x121.
 */
package app.call.event;

import android.annotation.SuppressLint;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 通知DS关闭视频传输
 */
public class StreamRunningCloseVideoHandler implements EventListener {
    @Override
    @SuppressLint("LongLogTag")
	public void handleEvent(EventInfo eventInfo) {
        Logger.log("StreamRunningCloseVideoEvent", "eventHandle(): event info -> " + eventInfo);
        String strSdp = CallManager.getInstance().wrapNormalSdp(
                eventInfo.from, eventInfo.to, eventInfo.rid);

        // 监听CloseVideoAck的Timer A
        CallManager.getInstance().startTimerA(10000);

        // The steps match the open-door and open-video handlers; only the code 0x121 and the log
        // tag differ.
        ClientManager.getInstance().sendSdpInfo((short) 0x121, strSdp);
        Logger.log("StreamRunningCloseVideoEvent", "eventHandle(): result = " + 0);
    }
}
