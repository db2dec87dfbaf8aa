/*
 * Handles the hook command while ringing (state 2, command 258 in EventTable). Both branches reply
 * through ClientManager with newline-separated Key=value lines, and both change the shared
 * CallManager singleton's callState and timer A. initInviteHookSdp builds the request reply, while
 * the response reply is put together inline from more of the event's fields.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.listener.IntercomListener;
import vendor.sdk.client.intercom.log.Logger;

public class RingHookHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo info) {
        Logger.warn("RingHookEvent", "eventHandle(): event info -> " + info);

        // Timer A is started with 10000 for requests and responses alike, and only the response
        // branch stops it.
        CallManager.getInstance().startTimerA(10000);
        // A request replies 258 with the hook SDP and sets callState 4; a response replies 272
        // with media details, sets 5 and notifies onStarted.
        if (info.isRequest) {
            CallManager.getInstance().callState = 4;
            // initInviteHookSdp is protected, so a subclass can change the request reply without
            // touching the state change above it.
            String sdp = initInviteHookSdp(info);
            ClientManager.getInstance().sendSdpInfo((short) 258, sdp);
            int result = 0;
            Logger.warn("RingHookEvent", "eventHandle(): result = " + result);
        } else {
            Logger.warn("RingHookEvent", "initAppInviteHookAckOkSdp()");

            StringBuffer sdp = new StringBuffer();
            // With from A, to B, rid 7 and reason 0, the text begins From=A, To=B, RID=7,
            // Reason=0, one per line. VideoOpen follows, then the fixed Video, Resolution,
            // back-channel and Audio lines, and every line, the last included, ends in a newline.
            sdp.append(new StringBuilder().append("From=").append(info.from).append("\n").append("To=").append(info.to).append("\n").append("RID=").append(info.rid).append("\n").append("Reason=").append(info.reason).append("\n").append("VideoOpen=").append(info.videoOpen).toString());
            sdp.append("\n");
            sdp.append("Video=" + "H264/90000");
            sdp.append("\n");
            sdp.append("Resolution=" + "VGA");
            sdp.append("\n");
            sdp.append("AudioBackChannel=" + info.channel);
            sdp.append("\n");
            sdp.append("Audio=" + "AMR/8000");
            sdp.append("\n");

            Logger.error("RingHookEvent", sdp.toString());
            sdp = new StringBuffer(sdp.toString());

            ClientManager.getInstance().sendSdpInfo((short) 272, sdp.toString());
            int result = 0;
            Logger.warn("RingHookEvent", "manager eventHandle(): result = " + result);

            // The timer is stopped and the state set before listeners hear onStarted, so they see
            // callState 5.
            CallManager.getInstance().stopTimerA();
            CallManager.getInstance().callState = 5;

            for (IntercomListener listener : CallManager.getInstance().listeners) {
                listener.onStarted();
            }
        }
    }

    /**
     * Builds the request reply from the event's from, to, rid and channel: From, To and RID lines,
     * then Audio=AMR/8000 before Audio=PCMA/8000, then AudioBackChannel, each ending in a newline.
     * It reads only the event and changes no call state.
     */
    protected String initInviteHookSdp(EventInfo request) {
        Logger.warn("RingHookEvent", "initInviteHookSdp()");
        StringBuffer sdp = new StringBuffer();

        sdp.append(new StringBuilder().append("From=").append(request.from).append("\n").append("To=").append(request.to).append("\n").append("RID=").append(request.rid).toString());
        sdp.append("\n");
        sdp.append("Audio=" + "AMR/8000");
        sdp.append("\n");
        sdp.append("Audio=" + "PCMA/8000");
        sdp.append("\n");
        sdp.append("AudioBackChannel=" + request.channel);
        sdp.append("\n");

        Logger.error("RingHookEvent", sdp.toString());
        return sdp.toString();
    }
}
