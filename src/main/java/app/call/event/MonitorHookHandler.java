/*
 * Sends an audio-back request while being monitored. It sets callState to 4 and builds an SDP text
 * of From, To and RID, followed by AMR, PCMA and PCMU audio lines and an AudioBackChannel line
 * taken from eventInfo.channel. The text is logged, timer A is started at 10000 ms and the text is
 * sent with code 0x102.
 */
package app.call.event;

import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 处于被监视的状态下，发送发向消息
 */
public  class MonitorHookHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
    	Logger.log("MonitorHookEvent", "eventHandle(): event info -> " + eventInfo);
        CallManager.getInstance().callState = 4;

        StringBuffer buffer = new StringBuffer();
        // The text is assembled inline rather than with wrapNormalSdp. It lists three audio
        // codecs, each at /8000, in the order AMR, PCMA, PCMU. Every line, the last one included,
        // ends with a newline.
        String strSdp = buffer.append(TextBuilders.appendField(TextBuilders.appendField(
                        TextBuilders.startBuilder("From="), eventInfo.from, buffer, "\n", "To="),
                        eventInfo.to, buffer, "\n", "RID=")
                .append(eventInfo.rid).toString())
                .append("\n")
                .append("Audio=AMR/8000")
                .append("\n")
                .append("Audio=PCMA/8000")
                .append("\n") //
                .append("Audio=PCMU/8000")
                .append("\n") //
                .append("AudioBackChannel=" + eventInfo.channel)
                .append("\n")
                .toString();
        Logger.log("MonitorHookEvent",  "eventHandle(): sdp = " + strSdp);

        CallManager.getInstance().startTimerA(10000);

        ClientManager.getInstance().sendSdpInfo((short) 0x102, strSdp);
        Logger.log("MonitorHookEvent", "eventHandle(): result = " + 0);
    }
}
