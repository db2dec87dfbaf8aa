/*
 * Handles a server-initiated monitor request from the idle state. It sets callState to 1, starts
 * timer A for 15000 ms and then calls ClientManager.startConnect with code 0x101. The text uses
 * the same layout as the incoming-call handler: From, To, RID, CID, VideoOpen, DID and the fixed
 * H264, AMR and resolution lines.
 */
package app.call.event;

import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 服务器主动监视
 */
public  class IdleMonitorHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.log("IdleMonitorEvent", "eventHandle(): event info -> " + eventInfo);
        CallManager.getInstance().callState = 1;
        // Unlike the two invite handlers, timer A is started before startConnect is called. The
        // 15000 ms window therefore also covers building the text and issuing the connect. If
        // startConnect throws, the timer has already been started.
        CallManager.getInstance().startTimerA(15000);

        StringBuffer buffer = new StringBuffer();
        // 拼接监视信息
        ClientManager.getInstance().startConnect((short) 0x101,
                buffer.append(TextBuilders.appendField(TextBuilders.appendField(TextBuilders.appendField(
                        TextBuilders.appendField(
                        TextBuilders.startBuilder("From="), eventInfo.from, buffer, "\n", "To="),
                        eventInfo.to, buffer, "\n", "RID="),
                        eventInfo.rid, buffer, "\n", "CID="),
                        eventInfo.cid, buffer, "\n", "VideoOpen=")
                        .append(eventInfo.videoOpen).toString())
                        .append("\n")
                        .append("DID=" + eventInfo.deviceMark)
                        .append("\n")
                        .append("Video=H264/90000")
                        .append("\n")
                        .append("Audio=AMR/8000")
                        .append("\n")
                        .append("Resolution=720P,VGA,CIF")
                        .append("\n")
                        .toString());
    }

}
