/*
 * Handles an app-initiated call from the idle state. It logs the event, sets the shared
 * CallManager callState to 1 and asks ClientManager to start a connection with code 0x106. The
 * connection carries a text block of From, To, RID and DID fields that ends with a newline. Timer
 * A is then started for 15000 ms.
 */
package app.call.event;

import app.text.TextBuilders;
import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

/**
 * APP主动呼叫
 */
public  class IdleAppInviteHandler implements EventListener {

    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.log("IdleAppInviteEvent", "eventHandle(): event info -> " + eventInfo);
        // callState is set before startConnect is called, so any code that reads the shared state
        // during the connect already sees 1.
        CallManager.getInstance().callState = 1;
        StringBuffer buffer = new StringBuffer();
        // 拼接呼叫信息
        ClientManager.getInstance().startConnect((short) 0x106,
                buffer.append(TextBuilders.appendField(TextBuilders.appendField(TextBuilders.appendField(
                        TextBuilders.startBuilder("From="), eventInfo.from, buffer, "\n", "To="),
                        eventInfo.to, buffer, "\n", "RID="),
                        eventInfo.rid, buffer, "\n", "DID=")
                        .append(eventInfo.deviceMark).toString())
                        .append("\n")
                        .toString());
        CallManager.getInstance().startTimerA(15000);
    }

}
