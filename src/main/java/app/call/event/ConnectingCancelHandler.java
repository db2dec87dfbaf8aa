package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class ConnectingCancelHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.warn("ConnectingCancelEvent", "eventHandle(): event info -> " + eventInfo);
        // A request starts timer A with 100 and sends cancel 261 with reason "0"; a response
        // sends 272 and moves to state 6.
        if (eventInfo.isRequest) {
            CallManager.getInstance().startTimerA(100);

            String sdp = CallManager.getInstance().wrapSdpWithReason(eventInfo.from, eventInfo.to, eventInfo.rid, "0");
            Logger.warn("ConnectingCancelEvent", "eventHandle(): sdp = " + sdp);
            ClientManager.getInstance().sendSdpInfo((short) 261, sdp);
            int result = 0;
            Logger.warn("ConnectingCancelEvent", "eventHandle(): result = " + result);

        } else {
            // from and to are passed swapped relative to the other handlers' wrapNormalSdp calls.
            String sdp = CallManager.getInstance().wrapNormalSdp(eventInfo.to, eventInfo.from, eventInfo.rid);
            ClientManager.getInstance().sendSdpInfo((short) 272, sdp);

            CallManager.getInstance().callState = 6;
            CallManager.getInstance().sendEventWithType(272);
        }
    }
}
