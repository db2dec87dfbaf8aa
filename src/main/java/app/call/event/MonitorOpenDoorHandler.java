/*
 * Sends an open-door request while monitoring. It wraps a normal SDP from from, to and rid, starts
 * timer A at 10000 ms and sends the SDP with code 0x122.
 */
package app.call.event;

import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 监视状态下，通知DS开门
 */
public class MonitorOpenDoorHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.log("MonitorOpenDoorEvent", "eventHandle(): event info -> " + eventInfo);
        String strSdp = CallManager.getInstance().wrapNormalSdp(
                eventInfo.from, eventInfo.to, eventInfo.rid);

        // 监听OpenDoorAck的Timer A
        CallManager.getInstance().startTimerA(10000);

        // Timer A is started before sendSdpInfo is called, so the 10000 ms wait is already running
        // when the send begins.
        ClientManager.getInstance().sendSdpInfo((short) 0x122, strSdp);
        Logger.log("MonitorOpenDoorEvent", "eventHandle(): result =  " + 0);
    }
}
