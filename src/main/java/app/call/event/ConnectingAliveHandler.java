/*
 * Answers a keep-alive command while connecting (state 4, command 293 in EventTable). Only a
 * request gets a reply: the normal SDP that CallManager builds from the event's from, to and rid,
 * sent back as 293.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class ConnectingAliveHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.warn("ConnectingAliveEvent", "eventHandle(): event info -> " + eventInfo);
        if (eventInfo.isRequest) {
            String sdp = CallManager.getInstance().wrapNormalSdp(eventInfo.from, eventInfo.to, eventInfo.rid);
            ClientManager.getInstance().sendSdpInfo((short) 293, sdp);
            int result = 0;
            Logger.warn("ConnectingAliveEvent", "eventHandle(): result = " + result);
        }
    }
}
