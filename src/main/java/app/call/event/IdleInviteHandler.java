/*
 * Handles an incoming call from the idle state. It sets CallManager.callState to 1 and builds a
 * text block of From, To, RID, CID and VideoOpen fields followed by DID and fixed media lines. The
 * text is passed to ClientManager.startConnect with code 0x100, and timer A is then started for
 * 15000 ms.
 */
package app.call.event;

import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 被动呼叫
 */
public  class IdleInviteHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.log("IdleInviteEvent", "eventHandle(): event info -> " + eventInfo);
        CallManager.getInstance().callState = 1;

        // Unlike the app-initiated handler, this text also carries CID, VideoOpen and fixed lines:
        // H264/90000 for video, AMR/8000 for audio and the resolution list 720P,VGA,CIF, each
        // ending with a newline.
        StringBuffer buffer = new StringBuffer();
        // 拼接呼叫信息
        ClientManager.getInstance().startConnect((short) 0x100,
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
        CallManager.getInstance().startTimerA(15000);
    }
}
