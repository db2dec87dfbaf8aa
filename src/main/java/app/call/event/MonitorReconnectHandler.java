/*
 * Handles a reconnect event for a monitor session. On a request it builds reconnect session data
 * from the event's from, to, rid, cid and device mark, then arms timer A and sends the data as
 * message 260. A reply is only logged, and all state lives in the CallManager and ClientManager
 * singletons.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 重连
 *
 */
public class MonitorReconnectHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        TextBuilders.concatAndLog("eventHandle(): event info -> ", eventInfo, "MonitorReconnectEvent");

        // Only requests act; a reply passes through with no timer started and nothing sent.
        if (eventInfo.isRequest) {
            String sdpInfo2 = CallManager.getInstance().wrapReconnectSdp(eventInfo.from, eventInfo.to
                    , eventInfo.rid, eventInfo.cid, eventInfo.deviceMark);

            Logger.debug("MonitorReconnectEvent", "eventHandle(): Sdp = " + sdpInfo2);

            // Timer A (10000) is started before the reconnect info is sent, so the send never
            // goes out without a pending timer.
            CallManager.getInstance().startTimerA(10000);
            ClientManager.getInstance().sendSdpInfo((short) 260, sdpInfo2);

            Logger.info("MonitorReconnectEvent", "eventHandle(): result = " + 0);
        }
    }
}
