/*
 * Static entry points that wrap two singletons. Connection, media and snapshot calls go to
 * ClientManager, while call actions become numeric events sent through CallManager, which also
 * holds the listeners and the call state. init must run first: it prepares ClientManager, stores
 * the server host, hands the context to CallManager, starts IntercomService and opens the shared
 * preferences that UserModel.loadUser reads. An incoming call flows from startCall to tryStartCall
 * to acceptCall. The push JSON is filtered, turned into an EventInfo and accepted only while
 * callState is 0.
 */
package vendor.sdk.client.intercom.call;

import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import app.common.PrefsHolder;
import app.common.ServerConfig;
import app.net.protocol.PushFilter;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.data.VersionCodec;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.listener.IntercomListener;
import vendor.sdk.client.intercom.log.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.leelen.cloud.intercom.service.IntercomService;

import org.json.JSONObject;

import java.io.IOException;

/**
 * IntercomManager 封装对讲 SDK 的系列调用方法，供外部集成使用
 *
 */
public class IntercomManager {

    /**
     * @param uid uid of the device to connect to
     */
    public static int connect(String uid) {
        return ClientManager.getInstance().connectIotcAv(uid);
    }

    /**
     * Disconnect session
     */
    public static void disconnect() {
        ClientManager.getInstance().disconnectIotcAv();
    }

    public static void openAudioCall() {
        Logger.debug("IntercomManager", "openAudioCall() -- openAudioLabialSound");
        ClientManager.getInstance().openAudio();
    }

    public static void openVideoCall() {
        Logger.debug("IntercomManager", "openVideoCall() -- openVideoLabialSound");
        ClientManager.getInstance().openVideo();
    }


    @Deprecated
    public static void stopVideoCall() {
        CallManager.getInstance().sendEventWithType(261);
    }


    public static void answerCall() {
        CallManager.getInstance().sendEventWithType(258);
    }

    public static void openDoor() {
        CallManager.getInstance().sendEventWithType(290);
    }

    public static String getVersion() {
        return "1.1.14.31";
    }

    /**
     * Disconnects, reconnects with CallManager's sessionKey, closes media and sends event 260, in
     * that order, and returns 0 whatever those calls do.
     */
    public static int closeCallSession() {
        disconnect();
        connect(CallManager.getInstance().sessionKey);
        release();
        CallManager.getInstance().sendEventWithType(260);
        return 0;
    }

    public static void release() {
        // An IOException from closeMedia is printed and swallowed, so callers get no failure
        // signal.
        try {
            ClientManager.getInstance().closeMedia();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void init(Context context, String host) {
        ClientManager.getInstance().initIotcAv(context);
        ServerConfig.ServerConfigHolder.INSTANCE.setHost(host);
        CallManager.getInstance().context = context;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, IntercomService.class);
        // startForegroundService only exists from API 26, so older releases need the plain
        // startService branch.
        if (Build.VERSION.SDK_INT >= 26) {// Android 8.0 起以前台服务方式启动
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        // UserModel.loadUser reads this static field, so loading a user before init leaves the
        // field null and yields no user.
        PrefsHolder.preferences = context.getSharedPreferences("LeelenSDK", Context.MODE_PRIVATE);
        PrefsHolder.preferences.edit();
    }

    /**
     * 快照
     *
     * @param filePath where the JPEG is written
     */
    public static void snapShot(String filePath) {
        ClientManager.getInstance().snapShot(filePath);
    }

    public static void addListener(final IntercomListener eventListener) {
        CallManager.getInstance().addListener(eventListener);
    }

    /**
     * 根据推送数据发起呼叫
     *
     * @param data receiver data
     * @return flag
     */
    public static boolean startCall(String data, String accountId) {
        // Every failure is caught and logged and gives false: bad JSON, a null or non-numeric
        // accountId in Long.valueOf, or a caller field too short for VersionCodec. For example, a
        // missing caller becomes "" and substring(0, 4) throws.
        try {
            JSONObject json = new JSONObject(data);
            String pushId = json.optString("pid");
            // optInt and optString fall back to 0 and "" for absent keys, so missing fields do not
            // throw here.
            int expiration = json.optInt("validTime");

            if (!PushFilter.InstanceHolder.instance.shouldHandlePush(pushId, expiration)) {
                // filter pushId
                return false;
            }
            EventInfo eventInfo = new EventInfo();
            eventInfo.accountId = Long.valueOf(accountId);
            eventInfo.timeOut = json.optInt("timeOut");
            eventInfo.neighNo = json.optString("neighNo");
            eventInfo.neighStructure = json.optString("neighStructure");
            eventInfo.deviceMark = json.optString("deviceMark");
            eventInfo.sn = json.optString("sn");
            // Set to 1 whatever the payload holds.
            eventInfo.videoOpen = 1;
            eventInfo.deviceNo = json.optString("deviceNo");
            String caller = json.optString("caller");

            // For example, a caller of "0306AB" is under 20 chars, so its first four hex digits
            // give 0x0306.
            eventInfo.deviceType = VersionCodec.parseVersion(caller);
            eventInfo.cid = json.optString("callId");
            return tryStartCall(eventInfo);
        } catch (Exception e) {
            Logger.error("IntercomManager", TextBuilders.startBuilder("startCall Exception:").append(e.getMessage()).toString());
        }
        return false;
    }

    /**
     * Start call info
     *
     * @param eventInfo 事件信息
     */
    public static boolean tryStartCall(EventInfo eventInfo) {
        // Any other callState rejects the call with false and sends no event.
        if (CallManager.getInstance().callState == 0) {
            return acceptCall(eventInfo);
        }
        return false;
    }

    /**
     * Start call info
     *
     * @param eventInfo 事件信息
     */
    public static boolean acceptCall(EventInfo eventInfo) {
        // Event 256 is sent only after initCall accepts the event.
        if (CallManager.getInstance().initCall(256, eventInfo)) {
            CallManager.getInstance().sendEventWithType(256);
            return true;
        }
        return false;
    }

    /**
     * remove event listener
     *
     * @param eventListener listener
     */
    public static void removeListener(final IntercomListener eventListener) {
        CallManager.getInstance().removeListener(eventListener);
    }

    public static void setVideoEnabled(boolean enable) {
        // true sends event 288 and false sends event 289.
        if (enable) {
            CallManager.getInstance().sendEventWithType(288);
        } else {
            CallManager.getInstance().sendEventWithType(289);
        }
    }
}
