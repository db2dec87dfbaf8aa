/*
 * Replies to a record command while ringing (state 2, command 263) with an SDP offering the back
 * channel and three audio codecs. It sends that reply on its own, without touching callState or
 * timer A.
 */
package app.call.event;

import app.event.EventListener;
import app.intercom.call.ClientManager;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

public class RingRecordHandler implements EventListener {


    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.warn("RingRecordEvent", "eventHandle(): event info -> " + eventInfo);

        // Only deviceType 774 gets a reply; for any other type, request or response, the handler
        // produces just the log line above.
        if (eventInfo.deviceType == 774) {
            StringBuffer buf = new StringBuffer();
            buf.append(new StringBuilder().append("From=").append(eventInfo.from).append("\n").append("To=").append(eventInfo.to).append("\n").append("RID=").append(eventInfo.rid).toString());
            buf.append("\n");
            buf.append("AudioBackChannel=" + eventInfo.channel);
            buf.append("\n");
            buf.append("Audio=" + "AMR/8000");
            buf.append("\n");
            buf.append("Audio=" + "PCMA/8000");
            buf.append("\n");
            buf.append("Audio=" + "PCMU/8000");
            buf.append("\n");

            String sdp = buf.toString();
            ClientManager.getInstance().sendSdpInfo((short) 263, sdp);

            int result = 0;
            Logger.warn("RingRecordEvent", "eventHandle(): result = " + result);
        }
    }
}
