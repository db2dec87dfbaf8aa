/*
 * Callback that each call-event handler implements; EventTable binds each handler to a state and a
 * command.
 */
package app.event;

import vendor.sdk.client.intercom.event.EventInfo;

public interface EventListener {

    void handleEvent(EventInfo eventInfo);
}
