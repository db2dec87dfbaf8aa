/*
 * Answers a reconnect request while ringing (state 2, command 260). Unlike the plain echo
 * handlers, its reply SDP also carries the event's cid and deviceMark. Timer A is restarted before
 * sending, responses are only logged, and callState is never changed here.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/*
 * reconnect ring
 */
public class RingReconnectHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.warn("RingReconnectEvent", "eventHandle(): event info -> " + eventInfo);

        if (eventInfo.isRequest) {
            String sdp = CallManager.getInstance().wrapReconnectSdp(eventInfo.from, eventInfo.to, eventInfo.rid, eventInfo.cid, eventInfo.deviceMark);
            CallManager.getInstance().startTimerA(10000);
            ClientManager.getInstance().sendSdpInfo((short) 260, sdp);
            int result = 0;
            Logger.warn("RingReconnectEvent", "eventHandle(): result = " + result);
        }
    }
}
