/*
 * Singleton connection to the configured host on port 17700. onReceive turns incoming bytes into
 * Protocol packets, either directly or through WanDataBuffer, and handleProtocolData acts on each
 * one by its sessionId. connectHandler resets the logon state on a logon timeout, while push and
 * logout events go to msgHandler so that listeners are called on the main thread.
 */
package app.wan;

import app.common.ProtocolCommands;
import app.common.ServerConfig;
import app.net.connect.BaseConnection;
import app.net.connect.Protocol;
import app.net.protocol.ByteUtils;
import app.net.protocol.WanDataBuffer;
import app.protocol.PushMsgProtocol;
import vendor.sdk.client.intercom.log.Logger;
import vendor.sdk.client.intercom.data.UserModel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Arrays;
import java.util.List;

/**
 * wan connection
 */
public class WanConnection extends BaseConnection {

    public MessageDispatcher msgHandler = new MessageDispatcher(Looper.getMainLooper());

    /**
     * A what-3 message here resets the logon state to None. A logon reply removes pending what-3
     * messages, so the reset only happens if one is handled before any reply arrives.
     */
    public Handler connectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug(tag, "connect handler handleMessage");
            if (msg.what == 3) {
                Logger.debug(tag, "msg.what = logon_timeout");
                setLogonState(BaseConnection.LogonState.None);
            }
        }
    };

    /**
     * host is read from ServerConfig once, when the holder builds this singleton, so a later
     * setHost changes neither the host passed here nor serverHost.
     */
    public WanConnection() {
        super(ServerConfig.ServerConfigHolder.INSTANCE.host,
                17700,
                null,
                null);

        tag = WanConnection.class.getSimpleName();
        serverHost = ServerConfig.ServerConfigHolder.INSTANCE.host;
        Logger.debug(tag, "ConnectWan constructor");
    }

    public static synchronized WanConnection getInstance() {
        return WanConnectionHolder.INSTANCE;
    }

    @Override
    public void onConnected() {
    }

    /**
     * handle wan received data
     */
    @Override
    public void onReceive(byte[] data) {
        Logger.debug(tag, "handleRcvData Wan");
        if (data == null) {
            Logger.error(tag, "data == null");
            return;
        }

        List<Protocol> protocols = null;
        // data whose first byte equals its length is a single protocol packet
        if (data.length > 0 && data.length == (data[0] & 0xff)) {
            Logger.debug(tag, "data.length == data[0] == " + data.length);
            // This path skips WanDataBuffer, so bytes buffered from earlier chunks stay there. If
            // parse returns null, handleProtocolData drops it.
            handleProtocolData(Protocol.parse(data));
            return;
        } else {
            // Other chunks are appended to WanDataBuffer's static buffer first, and the packets it
            // yields are then handled in order. If it yields none, nothing is dispatched.
            WanDataBuffer.pushData(data);
            protocols = WanDataBuffer.pullProtocols();
            if (protocols.size() == 0) {
                Logger.warn(tag, "DataPkgUtils.pullWan() nothing, return.");
                return;
            }
        }

        for (Protocol protocol : protocols) {
            handleProtocolData(protocol);
        }
    }

    /**
     * Dispatches by sessionId to logon reply, heartbeat, push message or logout; null protocols
     * and any other sessionId are dropped.
     */
    public void handleProtocolData(Protocol protocol) {
        Logger.debug(tag, "handleProtocolData Wan");
        if (protocol == null) {
            Logger.error(tag, "no protocol to handle.");
            return;
        }

        // logon reply
        if (Arrays.equals(ProtocolCommands.CMD_APP_LOGON, protocol.sessionId)) {
            // Status 1 logs the user on; any other status leaves it logged off. Either way the
            // pending logon timeout (what 3) is dropped.
            boolean loggedOn = protocol.status == 1;
            Logger.warn(tag, "wan logon return " + loggedOn);
            // The pending logon timeout is cancelled before the state changes, so it cannot later
            // reset a successful logon to None.
            connectHandler.removeMessages(3);
            setLogonState(loggedOn ? LogonState.LoggedOn : LogonState.None);
            return;
        }
        // heart beat
        if (Arrays.equals(ProtocolCommands.CMD_HEARTBEAT, protocol.sessionId)) {
            // Only status 1 counts as alive, and that result is only logged.
            boolean alive = protocol.status == 1;
            Logger.warn(tag, "wan heartbeat return " + alive);
            Logger.debug(tag, "rcvHeartbeat");
            // waitingAnswer is set true on every heartbeat reply, whatever its status.
            waitingAnswer = true;
            System.currentTimeMillis();
            return;
        }
        // push msg
        if (Arrays.equals(ProtocolCommands.CMD_PUSH_MSG, protocol.sessionId)) {
            byte[] src = ByteUtils.buildDeviceHeader("0001", UserModel.loadUser().getUserId());
            byte[] dst = ByteUtils.buildDeviceHeader("0000", 0L);

            PushMsgProtocol pushMsgProtocol = PushMsgProtocol.getInstance();
            // The reply reuses the received packet's commandId as sessionId2, and buildHead
            // rejects it unless it is 4 bytes long.
            pushMsgProtocol.sessionId2 = protocol.commandId;
            sendData(pushMsgProtocol.encodePush(src, dst));

            Message msg = msgHandler.obtainMessage();
            msg.what = 1;
            // The body array travels to the main thread in obj, where MessageDispatcher's case 1
            // hands it to each listener's onBytes.
            msg.obj = protocol.bodyBytes;
            msg.sendToTarget();
            return;
        }

        if (Arrays.equals(ProtocolCommands.CMD_LOGOUT, protocol.sessionId)) {
            Logger.warn(tag, "user login somewhere else.");
            byte[] body = protocol.bodyBytes;
            // The reason is the first body byte read unsigned, so 0x85 gives 133; a null or empty
            // body gives 0.
            int reason = (body == null || body.length <= 0) ? 0 : body[0] & 0xff;
            Message msg = msgHandler.obtainMessage();
            msg.what = 3;
            msg.arg1 = reason;
            msg.sendToTarget();
            return;
        }
    }

    private static class WanConnectionHolder {

        public static final WanConnection INSTANCE = new WanConnection();
    }
}
