/*
 * Answers a keep-alive received while ringing. For a request it arms timer A at 10000, builds
 * normal session data from the event's from, to and rid, and sends that data back as message 293.
 * Replies are only logged and change no call state or timer.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class RingAliveHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.debug("RingAliveEvent", "eventHandle(): event info -> " + eventInfo);

        if (eventInfo.isRequest) {
            // Each keep-alive request starts timer A with 10000 before reply 293 goes out.
            CallManager.getInstance().startTimerA(10000);
            String sdpInfo2 = CallManager.getInstance().wrapNormalSdp(eventInfo.from, eventInfo.to, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 293, sdpInfo2);

            Logger.debug("RingAliveEvent", "eventHandle(): result = " + 0);
        }
    }
}
