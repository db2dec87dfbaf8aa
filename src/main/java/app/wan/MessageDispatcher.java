/*
 * Delivers WAN events to the registered listeners on the looper it is given, which WanConnection
 * sets to the main looper. what 1 forwards a pushed byte array to each listener's onBytes. what 3
 * logs the logout reason from arg1, then calls each listener's onTimeout. Other values are
 * ignored.
 */
package app.wan;

import app.intercom.call.CallManager;
import vendor.sdk.client.intercom.listener.IntercomListener;
import vendor.sdk.client.intercom.log.Logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageDispatcher extends Handler {

    public MessageDispatcher(Looper mainLooper) {
        super(mainLooper);
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.debug("MsgHandler", "handleMessage msg.what：" + msg.what);
        switch (msg.what) {
            // pushed message
            case 1:
                Logger.debug("MsgHandler", "msg.what = rcv_data_wan_msg_push");
                // obj must hold a byte[], and the same array goes to every listener.
                byte[] data = (byte[]) msg.obj;
                for (IntercomListener listener : CallManager.getInstance().listeners) {
                    listener.onBytes(data);
                }
                break;
            // logged out
            case 3:
                Logger.debug("MsgHandler", "msg.what = rcv_data_wan_logout");
                int type = msg.arg1;
                Logger.warn("MsgHandler", "USER_EXIT_CAUSE type = " + type);
                for (IntercomListener listener : CallManager.getInstance().listeners) {
                    listener.onTimeout();
                }
                break;
            default:
        }
    }
}
