/*
 * Answers an open-lock command while ringing (state 2, command 290 in EventTable) by echoing the
 * normal SDP built from the event's from, to and rid. It restarts CallManager's timer A but leaves
 * callState alone, so the call stays in the ringing state.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class RingOpenDoorHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.warn("RingOpenDoorEvent", "eventHandle(): event info -> " + eventInfo);
        // Requests and responses are treated alike: timer A starts with 10000 and the reply uses
        // command 290.
        String sdp = CallManager.getInstance().wrapNormalSdp(eventInfo.from, eventInfo.to, eventInfo.rid);
        CallManager.getInstance().startTimerA(10000);
        ClientManager.getInstance().sendSdpInfo((short) 290, sdp);
        int result = 0;
        Logger.warn("RingOpenDoorEvent", "eventHandle(): result = " + result);
    }
}
