/*
 * Mutable pair of a request id and an event type, both 0 until set; toString prints both.
 */
package app.packet;

public class EventRecord {

    public long rid;
    public int eventType;

    public EventRecord() {

    }

    @Override
    public String toString() {
        return new StringBuilder().append("EventRecord [eventType=").append(eventType).append(", rid=")
                .append(rid).append("]").toString();
    }
}
