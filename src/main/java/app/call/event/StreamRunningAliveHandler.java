/*
 * Answers a keep-alive request in the stream-running state. Timer A is started at 10000 ms, and a
 * normal SDP from from, to and rid is sent with code 0x125. Other events are only logged.
 */
package app.call.event;

import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public  class StreamRunningAliveHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.log("StreamRunningAliveEvent", "eventHandle(): event info -> " + eventInfo);
        // Only a request starts timer A; a non-request event leaves it as it was.
        if (eventInfo.isRequest) {
            CallManager.getInstance().startTimerA(10000);

            String strSdp = CallManager.getInstance().wrapNormalSdp(
                    eventInfo.from, eventInfo.to, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 0x125, strSdp);
            Logger.log("StreamRunningAliveEvent", "eventHandle(): result = " + 0);
        }
    }
}
