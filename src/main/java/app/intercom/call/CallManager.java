/*
 * Holds the state of one intercom call in a process-wide singleton and turns it into events for
 * IntercomService. initCall fills the addresses, session key and device fields from an EventInfo.
 * createNewSendEvent and sendEventWithType copy those fields into a new EventInfo, record its
 * request id in pendingEvents and start the service with it. createNewRcvEvent parses a received
 * key=value text body, matches its RID against pendingEvents to recover the event type, and sends
 * the result to the same service. onTimerTick, called from outside, advances five countdown timers
 * by 20 per call and fires reconnects, timeout events, keep-alives and a frame-rate check, while
 * the notify methods fan results out to every registered IntercomListener.
 */
package app.intercom.call;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.leelen.cloud.intercom.service.IntercomService;

import app.net.protocol.ByteUtils;
import app.packet.EventRecord;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.data.VersionCodec;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.listener.IntercomListener;
import vendor.sdk.client.intercom.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话管理
 */

public class CallManager {
    private static final String TAG = "CallManager";

    /**
     * Built by initCall as the authorized id, plus "/" and the hyphenated house number when
     * houseNo has at least 8 characters, and always ending in "?11". Every outgoing event uses it
     * as From.
     */
    public String localAddress;
    /**
     * The hyphenated first eight characters of deviceNo, then "?" and the encoded deviceType. On
     * the 256/262 path a missing or short deviceNo leaves the device part empty. Outgoing events
     * also use it as the fallback deviceName.
     */
    public String toAddress;
    public String sessionKey;    //用于发送各类数据包的时候
    public String callId;
    public String streamType;
    /**
     * Copied from info.videoOpen and written back as videoOpen on every event this class creates.
     */
    public int channelId;
    public String deviceName;
    /**
     * Holds info.deviceType and is written as deviceType on every created event, sent or received.
     */
    public int protocolVersion;
    /**
     * These three are set from the HookStatus, MonitorHookSupport and VideoDevice lines of
     * received text. The two flags become true only for the exact value "1".
     */
    public String hookStatus;
    public boolean monitorHookSupported = true;
    public boolean videoDevice = true;

    public Context context;
    /**
     * Request ids and event types of sent events that await a reply, capped at 100 entries. A
     * received event with the same RID takes the type and removes the entry, and a successful
     * initCall clears the whole list.
     */
    public List<EventRecord> pendingEvents = new ArrayList<>();
    /**
     * Every notify method and the Reason handling in createNewRcvEvent walk this list in
     * registration order.
     */
    public List<IntercomListener> listeners = new ArrayList<>();

    // 流控相关
    public int videoFrameCount;
    /**
     * Both counts are read and zeroed by the rate check in onTimerTick and zeroed by
     * stopRateTimer.
     */
    public int audioFrameCount;

    /**
     * Each timer is armed by setting timeOut above 0, and its runTime then grows by 20 per
     * onTimerTick. A timeOut of 0 means stopped. The start and stop methods lock the same object
     * that onTimerTick locks, so a restart cannot interleave with a tick of that timer.
     */
    public EventInfo connectTimer = new EventInfo();
    public EventInfo timerA = new EventInfo();
    public EventInfo timerB = new EventInfo();
    public EventInfo heartBeatTimer = new EventInfo();
    public EventInfo rateTimer = new EventInfo();
    /**
     * Counts connect timeouts that triggered restartConnect. It returns to 0 only when the fourth
     * timeout gives up.
     */
    public int reconnectCount = 0;

    // 通话状态管理
    public int callState = 0;
    /**
     * remoteName and extraInfo are taken from neighStructure and neighNo only on the 256/262 path
     * of initCall, and both are copied into every received event.
     */
    public String remoteName;
    public String extraInfo;

    /**
     * The nested holder class loads on the first call, so the single instance is created lazily.
     * The context field must be set before any method that starts or checks the service.
     */
    public static synchronized CallManager getInstance(){
        return CallManagerHolder.INSTANCE;
    }

    private static class CallManagerHolder{
        public static final CallManager INSTANCE = new CallManager();
    }

    private CallManager() {
    }

    /**
     * Listeners are compared with equals, so adding the same one twice keeps a single entry.
     */
    public void addListener(IntercomListener listener) {
        Logger.info(TAG, "addListener()");
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(IntercomListener listener) {
        Logger.info(TAG, "removeListener()");
        if (listeners.size() > 0) {
            listeners.remove(listener);
        }
    }

    /**
     * 重置通话状态
     */
    public final void forceReset() {
        // Every client connection is closed before callState returns to 0, which lets initCall's
        // 257 path accept the next call.
        Logger.info(TAG, "forceReset()");
        ClientManager.getInstance().closeAll();
        callState = 0;
    }

    /**
     * An empty name returns false without querying the system. Otherwise at most 30 running
     * services are scanned for an exact class-name match. Since Android 8.0, getRunningServices
     * reports only the caller's own services.
     */
    public boolean isServiceRunning(Context context, String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningServices =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(30);
        for (int i = 0; i < runningServices.size(); i++) {
            if (TextUtils.equals(runningServices.get(i).service.getClassName(), className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only for command 256, 257 or 262 with usable input, and then empties
     * pendingEvents. Any other command returns false and changes nothing. 257 is strict and
     * refuses a missing house or device number, while 256 and 262 reset first and fall back to
     * shorter addresses.
     */
    public boolean initCall(int cmdType,EventInfo info) {
        Logger.debug(TAG, "initCall(): event info = " + info);
        switch (cmdType) {
            case 257:

                // This runs before the busy check, so the service is restarted even when the
                // request is then refused.
                if(!isServiceRunning(context, IntercomService.class.getName())) {
                    Logger.info(TAG,"initCall(): restart service");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, IntercomService.class));
                    } else {
                        context.startService(new Intent(context, IntercomService.class));
                    }
                }

                // A call already in progress is torn down and this request is refused. Because
                // forceReset sets callState to 0, a repeated request can proceed.
                if (callState != 0) {
                    forceReset();
                    return false;
                }

                String authorizedId;
                // With no authorizedId, the id is derived from accountId. Its hex form keeps all
                // but the last four characters, which become "0100", so a hex form ending in
                // "04D2" ends in "0100" instead.
                if (TextUtils.isEmpty(info.authorizedId)) {
                    String authorizedIdHex = ByteUtils.toHexString(ByteUtils.longToBytes(info.accountId));
                    authorizedId = authorizedIdHex.substring(0, authorizedIdHex.length() - 4) + "0100";
                } else {
                    authorizedId = info.authorizedId;
                }
                // A houseNo that is empty or shorter than 8 characters refuses the request.
                // "12345678" becomes "1234-5678", giving localAddress "<id>/1234-5678?11".
                if (TextUtils.isEmpty(info.houseNo) || info.houseNo.length() < 8) return false;
                String useHideInfo = info.houseNo.substring(0, 4) + "-" + info.houseNo.substring(4, 8);
                localAddress = authorizedId + "/" + useHideInfo + "?11";
                String deviceNo = null;
                if (!TextUtils.isEmpty(info.deviceNo) && info.deviceNo.length() >= 8) {
                    deviceNo = info.deviceNo.substring(0, 4) + "-" + info.deviceNo.substring(4, 8);
                }
                // A deviceNo that is empty or shorter than 8 characters leaves deviceNo null and
                // refuses the request, after localAddress has already been overwritten.
                if(TextUtils.isEmpty(deviceNo)) return false;
                toAddress = deviceNo + "?" + VersionCodec.encodeLowByte(info.deviceType);
                streamType = info.deviceMark;
                protocolVersion = info.deviceType;

                sessionKey = info.sn;
                channelId = info.videoOpen;
                // On this path deviceName is kept if already set, and callId, remoteName and
                // extraInfo are not touched.
                if (deviceName == null) {
                    deviceName = deviceNo;
                }
                break;
            case 256:
            case 262:
                //强制重置通话状态，设置默认状态
                forceReset();
                // authId follows the same accountId rule as the 257 path.
                String authId;
                if (TextUtils.isEmpty(info.authorizedId)) {
                    String authorizedIdHex = ByteUtils.toHexString(ByteUtils.longToBytes(info.accountId));
                    authId = authorizedIdHex.substring(0, authorizedIdHex.length() - 4) + "0100";
                } else {
                    authId = info.authorizedId;
                }
                String local;
                // Unlike the 257 path, a short or missing houseNo is accepted, and localAddress
                // becomes just authId plus "?11".
                if (!TextUtils.isEmpty(info.houseNo) && info.houseNo.length() >= 8) {
                    String useHideInfoNew = info.houseNo.substring(0, 4) + "-" + info.houseNo.substring(4, 8);
                    local = authId + "/" + useHideInfoNew + "?11";
                } else {
                    local = authId + "?11";
                }
                localAddress = local;
                String toDeviceNo = null;
                if (!TextUtils.isEmpty(info.deviceNo) && info.deviceNo.length() >= 8) {
                    toDeviceNo = info.deviceNo.substring(0, 4) + "-" + info.deviceNo.substring(4, 8);
                }
                // When deviceNo is empty or shorter than 8, toAddress carries only the type.
                toAddress = (toDeviceNo == null ? "" : toDeviceNo) + "?" + VersionCodec.encodeLowByte(info.deviceType);
                callId = info.cid;
                streamType = info.deviceMark;
                protocolVersion = info.deviceType;
                sessionKey = info.sn;
                channelId = info.videoOpen;
                // An empty deviceName falls back to the hyphenated deviceNo, which is null when
                // deviceNo was too short.
                if (TextUtils.isEmpty(info.deviceName)) {
                    deviceName = toDeviceNo;
                }else{
                    deviceName = info.deviceName;
                }
                remoteName=info.neighStructure;
                extraInfo=info.neighNo;
                break;

            default:
                return false;
        }
        // This is reached only through a break, so refused requests keep the old pending records.
        pendingEvents.clear();

        return true;
    }

    /**
     * Restarting resets runTime, so the full timeout counts again from zero. A value of 0 or less
     * leaves the timer stopped, because onTimerTick only advances timers with timeOut above 0.
     */
    public void startTimerA(int millSecond) {
        synchronized (timerA) {
            Logger.info(TAG, "startTimerA() - mill second = " + millSecond);
            timerA.cmdType = 513;
            timerA.timeOut = millSecond;
            timerA.runTime = 0;
            Logger.info(TAG, "startTimerA() - timer A = " + timerA);
        }
    }

    /**
     * Only timeOut is cleared here; the next tick sees 0 and zeroes runTime.
     */
    public void stopTimerA() {
        synchronized (timerA) {
            Logger.info(TAG, "stopTimerA()");
            timerA.timeOut = 0;
        }
    }

    /**
     * timerB behaves like timerA: one expiry sends command 512 once, then disarms.
     */
    public void startTimerB(int millSecond) {
        synchronized (timerB) {
            Logger.info(TAG, "startTimerB() - mill second = " + millSecond);
            timerB.cmdType = 513;
            timerB.timeOut = millSecond;
            timerB.runTime = 0;
            Logger.info(TAG, "startTimerB() - timer B = " + timerB);
        }
    }

    public void stopTimerB() {
        synchronized (timerB) {
            Logger.info(TAG, "stopTimerB()");
            timerB.timeOut = 0;
        }
    }

    /**
     * The connect timer drives reconnects in onTimerTick, where reconnectCount limits how many
     * restarts it allows.
     */
    public void startTimerConnect(int millSecond) {
        synchronized (connectTimer) {
            Logger.info(TAG, "startTimerConnect() - mill second = " + millSecond);
            connectTimer.cmdType = 513;
            connectTimer.timeOut = millSecond;
            connectTimer.runTime = 0;
            Logger.info(TAG, "startTimerConnect() - timer connect = " + connectTimer);
        }
    }

    public void stopTimerConnect() {
        synchronized (connectTimer) {
            Logger.info(TAG, "stopTimerConnect()");
            connectTimer.timeOut = 0;
        }
    }

    /**
     * 启动定时发送保活事件
     */
    public void startHeartBeatTimer(int millSecond) {
        // Unlike timers A and B, this one rearms itself after each expiry, so command 293 repeats
        // every millSecond until it is stopped.
        synchronized (heartBeatTimer) {
            Logger.info(TAG, "startHeartBeatTimer() - mill second = " + millSecond);
            heartBeatTimer.cmdType = 513;
            heartBeatTimer.timeOut = millSecond;
            heartBeatTimer.runTime = 0;
            Logger.info(TAG, "startHeartBeatTimer() - heart timer = " + heartBeatTimer);
        }
    }

    /**
     * 停止定时发送保活事件
     */
    public void stopHeartBeatTimer() {
        synchronized (heartBeatTimer) {
            Logger.info(TAG, "stopHeartBeatTimer()");
            heartBeatTimer.timeOut = 0;
        }
    }

    /**
     * Each expiry runs the frame-rate check in onTimerTick and then starts counting the next
     * interval.
     */
    public void startRateTimer(int millSecond) {
        synchronized (rateTimer) {
            Logger.info(TAG, "startRateTimer() - mill second = " + millSecond);
            rateTimer.cmdType = 513;
            rateTimer.timeOut = millSecond;
            rateTimer.runTime = 0;
            Logger.info(TAG, "startRateTimer() - rate timer = " + rateTimer);
        }
    }

    public void stopRateTimer() {
        synchronized (rateTimer) {
            Logger.info(TAG, "stopRateTimer()");
            // The frame counts are cleared together with the timer, so a later start measures a
            // fresh interval.
            videoFrameCount = 0;
            audioFrameCount = 0;
            rateTimer.timeOut = 0;
        }
    }

    /**
     * Each notify method calls one listener callback for every registered listener, and the
     * callback names differ from the method names; this one calls onProgress.
     */
    public void notifyReconnect(int statusCode) {
        for (IntercomListener listener : listeners) {
            listener.onProgress(statusCode);
        }
    }

    /**
     * Each listener receives onLegacyCode and then onStatus before the next listener is called.
     */
    public void notifyStatus(int statusCode, boolean hookSupported, boolean hasVideoDevice) {
        for (IntercomListener listener : listeners) {
            listener.onLegacyCode(statusCode);
            listener.onStatus(statusCode, hookSupported, hasVideoDevice);
        }
    }

    public void notifyVideoOpen(int statusCode) {
        for (IntercomListener listener : listeners) {
            listener.onType(statusCode);
        }
    }

    public final void notifyRateCheck() {
        for (IntercomListener listener : listeners) {
            listener.onStop2();
        }
    }

    public void notifyOpenDoor(int statusCode) {
        for (IntercomListener listener : listeners) {
            listener.onReject(statusCode);
        }
    }

    public void notifyVideoClose(int statusCode) {
        for (IntercomListener listener : listeners) {
            listener.onAnswer2(statusCode);
        }
    }

    public void notifyNetworkError(int statusCode) {
        for (IntercomListener listener : listeners) {
            listener.onRing(statusCode);
        }
    }

    public void notifyTransfer(String message) {
        for (IntercomListener listener : listeners) {
            listener.onMessage(message);
        }
    }

    //-----------------------------------请求处理部分
    public String wrapNormalSdp(String from, String to, String rid) {
        // Produces three newline-terminated lines; from "a", to "b" and rid "7" give
        // "From=a\nTo=b\nRID=7\n". An empty rid is replaced with the current time in milliseconds,
        // and StringBuilder appends a null from or to as the text "null".
        Logger.info(TAG, "wrapNormalSdp()");
        String sdp;

        StringBuilder builder = new StringBuilder();
        builder.append("From=");
        builder.append(from);
        builder.append("\n");

        builder.append("To=");
        builder.append(to);
        builder.append("\n");

        if (TextUtils.isEmpty(rid)) {
            long time = System.currentTimeMillis();
            builder.append("RID=");
            builder.append(String.valueOf(time));
        } else {
            builder.append("RID=");
            builder.append(rid);
        }
        builder.append("\n");
        sdp = builder.toString();
        Logger.info(TAG, "wrapNormalSdp(): sdp = " + sdp);
        return sdp;
    }

    // 重连的时候特殊协议
    public String wrapReconnectSdp(String from, String to, String rid, String cid, String did) {
        Logger.info(TAG, "wrapReconnectSdp()");
        // The audio back channel is read from ClientManager at call time. Every argument is
        // written as given with no RID fallback, giving six lines from From through
        // AudioBackChannel.
        int channel = ClientManager.getInstance().getServerChannel();
        String sdp;
        StringBuilder builder = new StringBuilder();
        builder.append("From=");
        builder.append(from);
        builder.append("\n");

        builder.append("To=");
        builder.append(to);
        builder.append("\n");

        builder.append("CID=");
        builder.append(cid);
        builder.append("\n");

        builder.append("DID=");
        builder.append(did);
        builder.append("\n");

        builder.append("RID=");
        builder.append(rid);
        builder.append("\n");

        builder.append("AudioBackChannel=");
        builder.append(channel);
        builder.append("\n");

        sdp = builder.toString();
        Logger.info(TAG, "wrapReconnectSdp() sdp : " + sdp);
        return sdp;
    }

    // 带有Reason的的特殊协议
    public String wrapSdpWithReason(String from, String to, String rid, String reason) {
        Logger.info(TAG, "wrapNormalSdp()");
        String sdp;

        StringBuilder builder = new StringBuilder();
        builder.append("From=");
        builder.append(from);
        builder.append("\n");

        builder.append("To=");
        builder.append(to);
        builder.append("\n");

        if (TextUtils.isEmpty(rid)) {
            long time = System.currentTimeMillis();
            builder.append("RID=");
            builder.append(String.valueOf(time));
        } else {
            builder.append("RID=");
            builder.append(rid);
        }
        builder.append("\n");

        // The Reason line is added only when reason is non-empty, so with no reason the output
        // matches wrapNormalSdp's.
        if (!TextUtils.isEmpty(reason)) {
            builder.append("Reason=");
            builder.append(reason);
            builder.append("\n");
        }

        sdp = builder.toString();
        Logger.info(TAG, "wrapNormalSdp() sdp : " + sdp);
        return sdp;
    }

    public void handleSdpValue(String value) {
    }

    /**
     * Decodes data from 0 to length with the platform default charset and reads one key=value pair
     * per line. Keys are matched by substring tests in a fixed order, so a line holding two keys
     * goes to the earlier branch, and an unmatched line is ignored. A Reason line reaches every
     * listener's onName at once, before the event is sent.
     */
    public void createNewRcvEvent(int cmdType, byte[] data, int length) {

        Logger.info(TAG, "createNewRcvEvent(): " + cmdType);
        EventInfo eventInfo = new EventInfo();
        Logger.info(TAG, "parseSDP(): ioCtrlRcvBuf: cmd=" + cmdType);
        String sdp = new String(data, 0, length);
        Logger.info(TAG, "parseSDP(): " + sdp);
        String[] lines = sdp.split("\n");
        for (String line : lines) {
            try {
                if (line.contains("From=")) {
                    // split("=")[1] keeps only the text between the first and second '='. A line
                    // with no value throws, and the catch below then skips only that line.
                    String from = line.split("=")[1];
                    eventInfo.from = from;
                    handleSdpValue(from);
                } else if (line.contains("To=")) {
                    eventInfo.to = line.split("=")[1];
                } else if (line.contains("RID")) {
                    eventInfo.rid = line.split("=")[1];
                } else if (line.contains("CID")) {
                    eventInfo.cid = line.split("=")[1];
                } else if (line.contains("Resolution")) {
                    handleSdpValue(line.split("=")[1]);
                } else if (line.contains("HookStatus")) {
                    hookStatus = line.split("=")[1];
                } else if (line.contains("MonitorHookSupport")) {
                    monitorHookSupported = TextUtils.equals("1", line.split("=")[1]);
                } else if (line.contains("VideoDevice")) {
                    videoDevice = TextUtils.equals("1", line.split("=")[1]);
                } else if (line.contains("Transfer")) {
                    eventInfo.transfer = line.split("=")[1];
                } else if (line.contains("Reason")) {
                    String reason = eventInfo.reason = line.split("=")[1];
                    for (IntercomListener listener : listeners) {
                        listener.onName(reason);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // These fields come from the stored call state, not from the received body. cid is
        // overwritten with callId, so a CID line parsed above does not reach the service.
        eventInfo.isRequest = false;
        eventInfo.cmdType = cmdType;
        eventInfo.eventType = 0;
        eventInfo.deviceName = deviceName;
        eventInfo.channel = ClientManager.getInstance().getServerChannel();
        eventInfo.cid = callId;
        eventInfo.videoOpen = channelId;
        eventInfo.neighStructure=remoteName;
        eventInfo.neighNo=extraInfo;
        eventInfo.deviceType = protocolVersion;

        // A sent request's type is recovered by matching RID against pendingEvents. The loop stops
        // right after removing the match, since walking an ArrayList after removing from it
        // throws. With no match, eventType stays 0, and a RID that is not a decimal number makes
        // parseLong throw out of this method.
        if (eventInfo.rid != null) {
            long rid = Long.parseLong(eventInfo.rid);
            for (EventRecord em : pendingEvents) {
                if (rid == em.rid) {
                    eventInfo.eventType = em.eventType;
                    pendingEvents.remove(em);
                    break;
                }
            }
        }

        Logger.info(TAG, TextBuilders.startBuilder("createNewRcvEvent(): rcvState:")
                .append(callState).append(" eventType:").append(eventInfo.eventType).toString());

        // The event reaches IntercomService as an Intent extra. From Android 8.0,
        // startForegroundService is required to start the service.
        Intent intent = new Intent(context, IntercomService.class);
        intent.putExtra("eventInfo", eventInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Builds a request from the stored call fields, with a fresh rid taken from the current time.
     * The reason code maps 3 to "0", 2 to "5" and 1 to "6"; any other value leaves reason unset.
     */
    public void createNewSendEvent(int cmdType, int reason) {

        Logger.info(TAG, "createNewSendEvent(): cmd type = " + cmdType + ",flag = " + reason);
        EventInfo eventInfo = new EventInfo();
        long rid = System.currentTimeMillis();

        eventInfo.cmdType = cmdType;
        eventInfo.isRequest = true;
        eventInfo.from = localAddress;
        eventInfo.to = toAddress;
        eventInfo.sn = sessionKey;
        eventInfo.rid = String.valueOf(rid);
        eventInfo.cid = callId;
        eventInfo.eventType = mapEventType(cmdType);
        eventInfo.deviceMark = streamType;
        eventInfo.deviceName = deviceName;
        eventInfo.deviceType = protocolVersion;
        switch (reason){
            case 3:eventInfo.reason="0";break;
            case 2:eventInfo.reason="5";break;
            case 1:eventInfo.reason="6";break;
        }
        Logger.info(TAG,TextBuilders.startBuilder("createNewSendEvent(): eventInfo.deviceName:")
                .append(eventInfo.deviceName).toString());
        // When no deviceName is known, toAddress is used and stored back, so later events carry
        // the same name.
        if (eventInfo.deviceName == null) {
            eventInfo.deviceName = toAddress;
            deviceName = eventInfo.deviceName;
        }
        eventInfo.timeOut = 0;
        eventInfo.videoOpen = channelId;

        // Only commands with a mapped type are remembered. Once 100 records are pending, new ones
        // are dropped rather than replacing old ones.
        if (eventInfo.eventType != 0) {
            int size = pendingEvents.size();
            if (size < 100) {
                EventRecord eventRecord = new EventRecord();
                eventRecord.eventType = eventInfo.eventType;
                eventRecord.rid = rid;
                pendingEvents.add(eventRecord);
            }
        }

        // Commands 258 and 263 carry the server channel from ClientManager.
        if (cmdType == 258 || cmdType == 263) {
            eventInfo.channel = ClientManager.getInstance().getServerChannel();
        }
        // Command 512 maps to type 0, so it is never recorded. A timerA.timeOut of exactly 5000
        // gives type 10; otherwise the newest pending record's type is reused, and with no records
        // the type stays 0.
        if (cmdType == 512) {
            if (timerA.timeOut == 5000) {
                eventInfo.eventType = 10;
            } else {
                try {
                    int pendingEventSize = pendingEvents.size();
                    if (pendingEventSize > 0) {
                        eventInfo.eventType = pendingEvents.get(pendingEventSize - 1).eventType;   //取pendingEvents最后一个记录
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.info(TAG, TextBuilders.startBuilder("createNewSendEvent(): TimeoutEventType = ")
                    .append(eventInfo.eventType).toString());
        }

        Logger.info(TAG, TextBuilders.startBuilder("createNewSendEvent(): sendState = ").append(callState)
                .append(",eventType = ").append(eventInfo.eventType).toString());
        Intent intent = new Intent(context, IntercomService.class);
        intent.putExtra("eventInfo", eventInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    /**
     * Works like createNewSendEvent without a reason code; onTimerTick uses it for timeout and
     * keep-alive events.
     */
    public void sendEventWithType(int cmdType) {

        Logger.info(TAG, "createNewSendEvent(): " + cmdType);
        EventInfo eventInfo = new EventInfo();
        long rid = System.currentTimeMillis();

        eventInfo.cmdType = cmdType;
        eventInfo.isRequest = true;
        eventInfo.from = localAddress;
        eventInfo.to = toAddress;
        eventInfo.sn = sessionKey;
        eventInfo.rid = String.valueOf(rid);
        eventInfo.cid = callId;
        eventInfo.eventType = mapEventType(cmdType);
        eventInfo.deviceMark = streamType;
        eventInfo.deviceName = deviceName;
        eventInfo.deviceType = protocolVersion;
        Logger.info(TAG,TextBuilders.startBuilder("createNewSendEvent(): eventInfo.deviceName:")
                .append(eventInfo.deviceName).toString());
        if (eventInfo.deviceName == null) {
            eventInfo.deviceName = toAddress;
            deviceName = eventInfo.deviceName;
        }
        eventInfo.timeOut = 0;
        eventInfo.videoOpen = channelId;

        if (eventInfo.eventType != 0) {
            int size = pendingEvents.size();
            if (size < 100) {
                EventRecord eventRecord = new EventRecord();
                eventRecord.eventType = eventInfo.eventType;
                eventRecord.rid = rid;
                pendingEvents.add(eventRecord);
            }
        }

        if (cmdType == 258 || cmdType == 263) {
            eventInfo.channel = ClientManager.getInstance().getServerChannel();
        }
        // onTimerTick calls this before it clears timerA.timeOut, so an expiring timerA started
        // with 5000 still reads 5000 here and yields type 10. A timerB expiry while timerA is not
        // at 5000 takes the newest pending type instead.
        if (cmdType == 512) {
            if (timerA.timeOut == 5000) {
                eventInfo.eventType = 10;
            } else {
                try {
                    int pendingEventSize = pendingEvents.size();
                    if (pendingEventSize > 0) {
                        eventInfo.eventType = pendingEvents.get(pendingEventSize - 1).eventType;   //取pendingEvents最后一个记录
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.info(TAG, TextBuilders.startBuilder("createNewSendEvent(): TimeoutEventType = ")
                    .append(eventInfo.eventType).toString());
        }

        Logger.info(TAG, TextBuilders.startBuilder("createNewSendEvent(): sendState = ").append(callState)
                .append(",eventType = ").append(eventInfo.eventType).toString());
        Intent intent = new Intent(context, IntercomService.class);
        intent.putExtra("eventInfo", eventInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    /**
     * Returns 0 for any command not listed, including 258 and 512, and that 0 keeps those commands
     * out of pendingEvents.
     */
    public final int mapEventType(int cmdType) {
        int eventType = 0;
        switch (cmdType) {
            case 256:
                eventType = 1;
                break;
            case 257:
                eventType = 3;
                break;
            case 260:
                eventType = 9;
                break;
            case 261:
                eventType = 4;
                break;
            case 262:
                eventType = 2;
                break;
            case 263:
                eventType = 11;
                break;
            case 288:
                eventType = 6;
                break;
            case 289:
                eventType = 7;
                break;
            case 290:
                eventType = 5;
                break;
            case 293:
                eventType = 8;
                break;
        }

        return eventType;
    }

    //-----------------------------------结果处理部分
    public void notifyCode(int statusCode) {
        for (IntercomListener listener : listeners) {
            listener.onCode(statusCode);
        }
    }

    public void notifyAnswer(int statusCode) {
        for (IntercomListener listener : listeners) {
            listener.onVolume(statusCode);
        }
    }

    public void notifyHangup(int statusCode) {
        for (IntercomListener listener : listeners) {
            listener.onHangup(statusCode);
        }
    }

    /**
     * Each call advances every armed timer by 20, so a timeout of 5000 expires on the 250th call.
     * Timers are handled in a fixed order, each under its own lock, and a stopped timer's runTime
     * is zeroed on every tick.
     */
    public void onTimerTick() {
        synchronized (connectTimer) {
            if (connectTimer.timeOut > 0) {
                connectTimer.runTime += 20;
                if (connectTimer.runTime >= connectTimer.timeOut) {
                    // Expiries one to three call restartConnect, and the second also stretches the
                    // timeout to 10000. The fourth expiry resets the count and the timer and calls
                    // stopConnect.
                    if (reconnectCount < 3) {
                        reconnectCount++;
                        if (reconnectCount == 2) {
                            connectTimer.timeOut = 10000;
                        }
                        Logger.info(TAG, "createTimeOutEvent(): connect time out,reconnect time = " + reconnectCount);
                        ClientManager.getInstance().restartConnect();
                    } else {
                        Logger.info(TAG, "createTimeOutEvent(): reconnect time over 3,stop reconnect");
                        reconnectCount = 0;
                        connectTimer.runTime = 0;
                        connectTimer.timeOut = 0;
                        ClientManager.getInstance().stopConnect();
                    }
                }
            } else {
                connectTimer.runTime = 0;
            }
        }

        synchronized (timerA) {
            if (timerA.timeOut > 0) {
                timerA.runTime += 20;
                if (timerA.runTime >= timerA.timeOut) {
                    Logger.info(TAG, "createTimeOutEvent(): io ctrl send time out");
                    // The event is sent before timeOut is cleared, and sendEventWithType uses that
                    // value to detect a 5000 timerA. After this the timer stays idle until it is
                    // started again.
                    sendEventWithType(512);
                    timerA.timeOut = 0;
                }
            } else {
                timerA.runTime = 0;
            }
        }

        synchronized (timerB) {
            if (timerB.timeOut > 0) {
                timerB.runTime += 20;
                if (timerB.runTime >= timerB.timeOut) {
                    Logger.info(TAG, "createTimeOutEvent(): full time out");
                    sendEventWithType(512);
                    timerB.timeOut = 0;
                }
            } else {
                timerB.runTime = 0;
            }
        }

        synchronized (heartBeatTimer) {
            if (heartBeatTimer.timeOut > 0) {
                heartBeatTimer.runTime += 20;
                if (heartBeatTimer.runTime >= heartBeatTimer.timeOut) {
                    Logger.info(TAG, "createTimeOutEvent(): send heart keep alive");
                    sendEventWithType(293);
                    // Resetting runTime rather than timeOut makes the keep-alive repeat.
                    heartBeatTimer.runTime = 0;
                }
            } else {
                heartBeatTimer.runTime = 0;
            }
        }

        synchronized (rateTimer) {
            if (rateTimer.timeOut > 0) {
                rateTimer.runTime += 20;
                if (rateTimer.runTime >= rateTimer.timeOut) {
                    Logger.info(TAG, "createTimeOutEvent(): net rate check");

                    // Every listener gets onOpen at each check, before the frame counts are
                    // judged.
                    for (IntercomListener listener : listeners) {
                        listener.onOpen();
                    }

                    // The frame counts are divided by 5. For example, 40 video frames give
                    // videoSize 8 and no low-rate notice unless audio runs under 25 frames a
                    // second, while 39 give 7 and call notifyRateCheck. A count of 0 calls
                    // onConnected instead.
                    int videoSize = videoFrameCount / 5;
                    int audioSize = audioFrameCount / 5;
                    Logger.info(TAG, "createTimeOutEvent(): getVideoFrameSize -> :" + videoFrameCount);
                    Logger.info(TAG, "createTimeOutEvent(): videoFrameSize:" + videoSize);
                    Logger.info(TAG, "createTimeOutEvent(): audioFrameSize:" + audioSize);

                    // The checks run in order: no video frames, then too few video frames, then
                    // too few audio frames. Audio is judged only when video is adequate, and an
                    // audio count of 0 raises nothing.
                    if (videoSize <= 0) {
                        for (IntercomListener listener : listeners) {
                            listener.onConnected();
                        }
                    } else if (videoSize < 8) {
                        notifyRateCheck();
                    } else if (audioSize > 0 && audioSize < 25) {
                        notifyRateCheck();
                    }

                    // Counts and runTime are cleared after each check so the next interval starts
                    // fresh.
                    audioFrameCount = 0;
                    videoFrameCount = 0;
                    rateTimer.runTime = 0;
                }
            } else {
                rateTimer.runTime = 0;
            }
        }
    }

}
