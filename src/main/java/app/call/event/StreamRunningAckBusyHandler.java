/*
 * Handles a busy reply in the stream-running state. It first stops timer A. A request is then
 * answered with a normal SDP under code 0x111. A reply instead reports result 2 through the
 * CallManager notifier for eventType 5, 6, 7 or 9, and for type 4 sets callState to 6 and sends
 * event 272.
 */
package app.call.event;

import android.annotation.SuppressLint;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public  class StreamRunningAckBusyHandler implements EventListener {

    @Override
    @SuppressLint("LongLogTag")
	public void handleEvent(EventInfo eventInfo) {
        Logger.log("StreamRunningAckBusyEvent", "eventHandle(): event info -> " + eventInfo);
        // Timer A is stopped on both the request path and the reply path, before either one acts.
        CallManager.getInstance().stopTimerA();
        CallManager.getInstance().stopTimerA();

        if (eventInfo.isRequest) {
            // 请求流程
            String strSdp = CallManager.getInstance().wrapNormalSdp(
                    eventInfo.from, eventInfo.to, eventInfo.rid);

            ClientManager.getInstance().sendSdpInfo((short) 0x111, strSdp);
            Logger.log("StreamRunningAckBusyEvent", "eventHandle() result = " + 0);
        } else {
            // 应答流程，则根据业务类型通知
            switch (eventInfo.eventType) {
                // Event types other than 4, 5, 6, 7 and 9 leave the switch without any action.
                case 6:
                    CallManager.getInstance().notifyVideoOpen(2);
                    break;

                case 5:
                    CallManager.getInstance().notifyOpenDoor(2);
                    break;

                case 7:
                    CallManager.getInstance().notifyVideoClose(2);
                    break;

                case 9:
                    CallManager.getInstance().notifyReconnect(2);
                    break;

                case 4:
                    CallManager.getInstance().callState = 6;
                    CallManager.getInstance().sendEventWithType(272);
                    break;
            }
        }
    }

}
