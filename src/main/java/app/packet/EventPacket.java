/*
 * One EventTable row: a call state number and a command number, paired with the handler run for
 * that pair. toString shows both numbers but not the handler.
 */
package app.packet;

import app.event.EventListener;

public class EventPacket {

    public int stateType;
    public int cmdType;
    public EventListener listener;

    public EventPacket(int stateType, int cmdType, EventListener listener) {
        super();
        this.stateType = stateType;
        this.cmdType = cmdType;
        this.listener = listener;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("EventPacket [stateType=").append(stateType).append(", cmdType=")
                .append(cmdType).append("]").toString();
    }
}
