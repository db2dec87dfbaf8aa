/*
 * Passes the hook status held in CallManager.hookStatus to every registered IntercomListener
 * through onAddress, after logging it; the event's own fields are only logged.
 */
package app.call.event;

import app.intercom.call.CallManager;
import app.event.EventListener;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.listener.IntercomListener;
import vendor.sdk.client.intercom.log.Logger;

/**
 * 通知监视请求
 */
public  class MonitorHookNotifyHandler implements EventListener {
    @Override
    public void handleEvent(EventInfo eventInfo) {
        Logger.log("MonitorHookNotifyEvent", "eventHandle(): event info -> " + eventInfo);

        // The status is read once before the loop, so every listener receives the same value.
        String status = CallManager.getInstance().hookStatus;
        Logger.log("MonitorHookNotifyEvent", "eventHandle(): hook state: " + status);

        for (IntercomListener listener : CallManager.getInstance().listeners) {
            listener.onAddress(status);
        }
    }

}
