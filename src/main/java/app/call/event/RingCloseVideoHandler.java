package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 关闭视频
 *
 */
public class RingCloseVideoHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.debug("RingCloseVideoEvent", "eventHandle(): event info -> " + eventInfo);

        // There is no isRequest check, so requests and replies alike start timer A with 10000 and
        // send 289.
        String sdpInfo2 = CallManager.getInstance().wrapNormalSdp(eventInfo.from, eventInfo.to, eventInfo.rid);

        CallManager.getInstance().startTimerA(10000);
        ClientManager.getInstance().sendSdpInfo((short) 289, sdpInfo2);

        Logger.debug("RingCloseVideoEvent", "eventHandle(): result = " + 0);
    }
}
