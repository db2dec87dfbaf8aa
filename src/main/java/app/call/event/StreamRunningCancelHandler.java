/*
 * Handles hang-up in the stream-running state. A request sets callState to 6, starts timer A at
 * 100 ms and answers with a normal SDP under code 0x105. A reply may first pass a transfer target
 * to listeners. It then sends an SDP with from and to swapped under code 0x110, sets callState to
 * 6 and sends event 272.
 */
package app.call.event;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 发送方主动发起挂机
 */
public  class StreamRunningCancelHandler implements EventListener {

    @Override
    @SuppressLint("LongLogTag")
	public void handleEvent(EventInfo eventInfo) {
    	TextBuilders.concatAndLog("eventHandle(): event info -> ",eventInfo, "StreamRunningCancelEvent");

        if (eventInfo.isRequest) {
        	Logger.log("StreamRunningCancelEvent", "eventHandle(): request");
            CallManager.getInstance().callState = 6;
            CallManager.getInstance().startTimerA(100);

            // 请求流程，则发送应答
            String strSdp = CallManager.getInstance().wrapNormalSdp(
                    eventInfo.from, eventInfo.to, eventInfo.rid);
            Logger.log("StreamRunningCancelEvent", "eventHandle(): sdp = " + strSdp);

            ClientManager.getInstance().sendSdpInfo((short) 0x105, strSdp);
		    Logger.log("StreamRunningCancelEvent", "StreamCancelRet:" + 0);
        } else {
			// The transfer is notified only when all three conditions hold: deviceType is 774,
			// reason equals the string "10" and transfer is non-empty. A null reason fails the
			// equals check without throwing.
			if (eventInfo.deviceType == 774 && "10".equals(eventInfo.reason) && !TextUtils.isEmpty(eventInfo.transfer)) {
				CallManager.getInstance().notifyTransfer(eventInfo.transfer);
			}
        	Logger.log("StreamRunningCancelEvent", "eventHandle(): ack");
            String strSdp = CallManager.getInstance().wrapNormalSdp(
                    eventInfo.to, eventInfo.from, eventInfo.rid);
            ClientManager.getInstance().sendSdpInfo((short) 0x110, strSdp);

            CallManager.getInstance().callState = 6;
            CallManager.getInstance().sendEventWithType(272);
        }
    }

}
