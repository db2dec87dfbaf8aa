/*
 * Runs one intercom call over the IOTC and AV libraries as a single process-wide instance.
 * initIotcAv must run first, because it stores the Context that connectIotcAv reads. ConnectTask
 * opens a session and an AV client, queues the caller's SDP in PushMessageQueue and starts the
 * signalling thread, which on each pass receives IOCTRL messages into SignalProtocol and sends one
 * queued message. openAudio and openVideo start receive threads that fill OutgoingPacketQueue
 * (audio) and IncomingPacketQueue (video), plus fixed-rate schedulers that hand those packets to
 * the native engine reached through LinphoneManager; the video scheduler paces frames against the
 * last audio timestamp. Index fields, running flags and timestamps are shared across these
 * threads, and the stop and close methods reset them so the next open starts from -1 indexes and
 * zero timestamps.
 */
package app.intercom.call;

import app.common.ServerConfig;
import app.net.connect.Protocol;
import app.net.protocol.ByteUtils;
import app.net.protocol.IncomingPacketQueue;
import app.net.protocol.OutgoingPacketQueue;
import app.net.protocol.PushMessageQueue;
import app.net.protocol.SignalProtocol;
import app.net.protocol.TrafficSpeedMonitor;
import app.packet.RawPacket;
import app.packet.StatusInfo;
import vendor.sdk.client.intercom.listener.IntercomListener;
import vendor.sdk.client.intercom.log.Logger;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melrarel.LinphoneManager;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ClientManager {
    /**
     * Each start method replaces the thread stored here, and the matching stop or close method
     * sets it to null; the signalling loop also exits once ioCtrlThread no longer refers to its
     * own thread.
     */
    public Thread connectThread;
    public Thread ioCtrlThread;
    public Thread audioThread;
    public Thread videoThread;
    /**
     * Single-thread schedulers for audio playback (every 20 ms) and video decode pacing (every 10
     * ms); each open shuts down any earlier one before creating a new one.
     */
    public ScheduledThreadPoolExecutor audioScheduler;
    public ScheduledThreadPoolExecutor videoScheduler;

    /** 避免密集跳帧 */
    public long lastSkipTime = 0L;
    /**
     * 当前会话id
     */
    public int sessionId = -1;
    /**
     * 连接索引，客户端
     */
    public int clientIndex = -1;
    /**
     * 连接索引，服务端
     */
    public int serverIndex = -1;
    /**
     * Free IOTC channel for the AV server; it stays -1 until getServerChannel fetches one, and
     * disconnectIotcAv sets it back to -1.
     */
    public int serverChannel = -1;
    /**
     * Stored by initIotcAv only after IOTC initialisation succeeds; connectIotcAv dereferences it,
     * so it throws NullPointerException if init failed or never ran.
     */
    public Context context;


    /*************************
     * 功能开关
     *************************/
    /**
     * 信令线程是否正在运行
     */
    public boolean ioCtrlRunning = false;

    /**
     * 视频接收线程是否运行
     */
    public boolean videoRunning = false;
    /**
     * 音频收发线程是否运行
     */
    public boolean audioRunning = false;
    /**
     * 视频读取线程是否已收到第一帧
     */
    public boolean videoFirstFrame = false;

    /**
     * 视频读取是否正常
     */
    public boolean videoOk = false;
    /**
     * 音频读取是否正常
     */
    public boolean audioOk = false;

    /**
     * 最新视频时间戳
     */
    public int videoTimestamp = 0;
    /**
     * Last audio timestamp handed to playback, taken from the final four bytes of the frame
     * header; 0 means audio has not started, and the video scheduler then applies no sync.
     */
    public int audioTimestamp = 0;

    private ClientManager() {
    }

    public static synchronized ClientManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 开启音视频
     */
    public int connectIotcAv(String hostName) {
        // Returns -1 and leaves clientIndex unchanged when no session id is available; otherwise
        // returns the AV client index. The result of the parallel connect is only logged, so
        // callers judge success by the returned index alone.
        Logger.info("ClientManager", "connectIOTCAV()");
        Logger.info("ClientManager", "------ connectIOTCAV start ------");

        sessionId = IOTCAPIs.IOTC_Get_SessionID();
        Logger.info("ClientManager", "mSid : " + sessionId + ",uid=" + hostName);

        if (sessionId < 0) {
            return -1;
        }

        Logger.debug("ClientManager", "current speed = " + TrafficSpeedMonitor.getInstance().getUidSpeed(context.getApplicationInfo().uid));
        int ret;
        Logger.info("ClientManager", "IOTCAPIs.IOTC_Connect_ByUID_Parallel -- result = " + (ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(hostName, sessionId)));

        int resend = 15;
        int[] outResend = new int[1];
        int[] outInfo = new int[1];
        // The client index stored here is used by the signalling, audio and video loops; a
        // negative value makes ConnectTask skip sending the SDP and starting signalling.
        clientIndex = AVAPIs.avClientStart2(sessionId, "admin", "YOUR_AV_PASSWORD", resend, outResend, 0, outInfo);

        Logger.info("ClientManager", "AVAPIs.avClientStart2 --  mAvIndex = " + clientIndex);

        Logger.info("ClientManager", "------ connectIOTCAV end ------");
        return clientIndex;
    }

    /**
     * 解析帧头，返回末尾4字节的值
     */
    public final int parseAvHeader(String tag, byte[] frameInfo) {
        // Reads a 16-byte header in fixed slots: codec id at 0-1, one-byte fields at 2, 3 and 4,
        // three reserved bytes, a little-endian timestamp at 8-11 and a final little-endian int at
        // 12-15. Only the last value is returned, and callers use it as the packet's sync
        // timestamp. The array must hold at least 16 bytes or arraycopy throws.
        byte[] codecId = new byte[2];
        System.arraycopy(frameInfo, 0, codecId, 0, 2);
        byte codecHigh = codecId[1];
        byte codecLow = codecId[0];

        byte[] framType = new byte[1];
        System.arraycopy(frameInfo, 2, framType, 0, 1);
        new String(framType);

        byte[] bitstreamType = new byte[1];
        System.arraycopy(frameInfo, 3, bitstreamType, 0, 1);
        new String(bitstreamType);

        byte[] fixlen = new byte[1];
        System.arraycopy(frameInfo, 4, fixlen, 0, 1);
        new String(fixlen);

        byte[] reserve1 = new byte[3];
        System.arraycopy(frameInfo, 5, reserve1, 0, 3);
        new String(reserve1);


        byte[] timestamp = new byte[4];
        System.arraycopy(frameInfo, 8, timestamp, 0, 4);
        readLittleEndianInt(timestamp, 0);

        byte[] endinfo = new byte[4];
        System.arraycopy(frameInfo, 12, endinfo, 0, 4);
        // Example: bytes E8 03 00 00 at offsets 12-15 give 0x03E8 = 1000.
        return readLittleEndianInt(endinfo, 0);
    }

    /**
     * 将SDP信息放入信令发送队列
     */
    public int sendSdpInfo(short cmd, String data) {
        Logger.info("ClientManager", "sendSdpInfo()");

        // Only enqueues; the signalling thread's sendIoCtrlPacket frames and sends the message
        // later, so the fixed 0 return says nothing about delivery.
        StatusInfo statusInfo = new StatusInfo();
        statusInfo.code = cmd;
        statusInfo.message = data;
        PushMessageQueue.getInstance().enqueue(statusInfo);
        return 0;
    }

    /**
     * 按小端序读取4字节整数
     */
    public int readLittleEndianInt(byte[] bytes, int offset) {
        // The byte at offset is least significant. Masking each byte with 0xff stops sign
        // extension. Example: 10 27 00 00 gives 0x2710 = 10000.
        int high = (bytes[offset + 3] & 0xff) << 24 | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 1] & 0xff) << 8;
        return bytes[offset] & 0xff | high;
    }

    /**
     * 初始化
     */
    public void initIotcAv(Context context) {
        Logger.info("ClientManager", "initIOTCAV()");
        int ret = IOTCAPIs.IOTC_Initialize2(0);
        Logger.info("ClientManager", "initIOTCAV():" + ret);
        // On failure it returns before avInitialize and before the context is stored.
        if (ret != IOTCAPIs.IOTC_ER_NoERROR) {
            Logger.info("ClientManager", "IOTCAPIs_Device exit...!!");
            return;
        }
        AVAPIs.avInitialize(32);
        this.context = context;
    }

    /**
     * 退出音视频，关闭连接
     */
    public void disconnectIotcAv() {
        Logger.info("ClientManager", "disconnectIOTCAV()");
        int ret;

        // The client and server sides are stopped before the session they run on is closed; each
        // step is skipped while its index is still -1.
        if (clientIndex >= 0) {
            ret = AVAPIs.avSendIOCtrlExit(clientIndex);
            AVAPIs.avClientStop(clientIndex);
            Logger.info("ClientManager", "disconnectIOTCAV(): AVclient:" + ret);
        }

        if (serverIndex >= 0) {
            AVAPIs.avServStop(serverIndex);
            Logger.info("ClientManager", "disconnectIOTCAV(): AVserver");
        }

        if (sessionId >= 0) {
            IOTCAPIs.IOTC_Session_Close(sessionId);
            Logger.info("ClientManager", "disconnectIOTCAV(): IOTCsid");
            Logger.info("ClientManager", "disconnectIOTCAV(): BySID:" + IOTCAPIs.IOTC_Connect_Stop_BySID(sessionId));
        }
        // All indexes return to -1 even when a close step failed, so the next getServerChannel
        // call asks the session for a fresh channel.
        sessionId = -1;
        clientIndex = -1;
        serverIndex = -1;
        serverChannel = -1;
    }

    public int getServerChannel() {
        Logger.info("ClientManager", "getServerChannel()");
        // Cached: the first call after a disconnect asks the current session for a free channel,
        // and later calls return the same one. openAudio reads the field directly, so it passes -1
        // unless this method ran first.
        if (serverChannel == -1) {
            serverChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(sessionId);
        }
        return serverChannel;
    }

    public String getConnectionMode() {
        Logger.info("ClientManager", "getStInfo()");
        String modeStr = null;
        St_SInfo sInfo = new St_SInfo();
        // Returns null when there is no session, when the session check fails, or when the mode is
        // not 0, 1 or 2; openAudio and openVideo treat null as not LAN.
        int checkResult = -1;
        if (sessionId >= 0) {
            checkResult = IOTCAPIs.IOTC_Session_Check(sessionId, sInfo);
        }
        if (checkResult >= 0) {
            switch (sInfo.Mode) {
                case 0:
                    modeStr = "P2P";
                    break;
                case 1:
                    modeStr = "RLY";
                    break;
                case 2:
                    modeStr = "LAN";
                    break;
            }
        }
        return modeStr;
    }

    /**
     * 发送音频数据
     */
    public final void sendAudioData(byte[] audioBuffer, int len) {
        int ret;

        byte[] mediaFormat = new byte[]{2};
        // Builds a 16-byte header holding 0x90 and 0x00 in the first two bytes, the media format
        // byte 2 in the third, and zeros after that. It is sent on the server index, so openAudio
        // must have started the AV server. The return value is only logged.
        byte[] headBuf = new byte[16];
        byte[] fixHead1 = new byte[]{(byte) 0x90, 0x00};

        byte[] fixHead2 = new byte[]{mediaFormat[0]};
        System.arraycopy(fixHead1, 0, headBuf, 0, 2);
        System.arraycopy(fixHead2, 0, headBuf, 2, 1);

        ret = AVAPIs.avSendAudioData(serverIndex, audioBuffer, len, headBuf, 16);

        Logger.info("ClientManager", "avSendAudioData: " + ret);

    }

    /**
     * 主动关闭音视频数据发送
     */
    public void closeAll() {
        Logger.info("ClientManager", "closeAll()");
        // Order: the connect thread and AV session are stopped first, then signalling, then media;
        // an IOException from closeMedia is only printed.
        stopConnect();
        stopIoCtrl();
        try {
            closeMedia();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 快照
     */
    public void snapShot(String filePath) {
        Logger.info("ClientManager", "snapShot() fileName:" + filePath);
        LinphoneManager.getLc().intercomSnapShot(filePath);
    }

    /**
     * 开启音频收发
     */
    public synchronized void openAudio() {
        Logger.info("ClientManager", "openAudioLabialSound()");
        Logger.info("ClientManager", "startAudioServer()");
        int[] outResend = new int[1];
        // The index stored here is the one sendAudioData sends through, so captured audio cannot
        // go out before this call.
        serverIndex = AVAPIs.avServStart3(sessionId, "admin", "YOUR_AV_PASSWORD", 10, 0, serverChannel, outResend);
        Logger.info("ClientManager", "startServer() mServerIndex : " + serverIndex + ",Channel=" + serverChannel);

        // Native video is started here only when no video receive thread exists; openVideo makes
        // the same start call.
        if (videoThread == null) {
            LinphoneManager.getLc().intercomVideoStart("8888-8888", "8888-8888");
        }

        //以下为发送音频

        if (audioThread != null && !audioThread.isInterrupted()) {
            // A leftover audio thread is closed first, which also stops the old scheduler and
            // empties the playback queue.
            closeAudio();
            Logger.debug("ClientManager", "AUDIO_ABNORMAL");
        }

        // The first playback tick waits 1000 ms on LAN and 2000 ms for any other or unknown mode,
        // and then runs every 20 ms.
        int nFixDelay = 2000;
        if (!TextUtils.equals(getConnectionMode(), "LAN")) {
            nFixDelay = 2000;
        } else {
            nFixDelay = 1000;
        }

        LinphoneManager.getLc().intercomAudioStart("AMR", ServerConfig.ServerConfigHolder.INSTANCE.retryLimit, ServerConfig.ServerConfigHolder.INSTANCE.version);

        // The receive thread sends captured audio and fills OutgoingPacketQueue with received
        // frames; the scheduler below drains that queue into native playback.
        audioThread = new Thread(new AudioReceiveTask(clientIndex), "AudioRcv Thread");
        audioThread.setPriority(Thread.MAX_PRIORITY - 1);
        audioThread.start();

        if (audioScheduler != null && !audioScheduler.isShutdown()) {
            audioScheduler.shutdownNow();
            audioScheduler = null;
        }
        audioScheduler = new ScheduledThreadPoolExecutor(1);
        audioScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    //交给 native 播放
                    RawPacket packet = OutgoingPacketQueue.getInstance().packetQueue.poll();
                    // At most one packet plays per 20 ms tick; packets with empty payloads are
                    // dropped and do not update audioTimestamp.
                    if (packet != null) {
                        if (packet.payload != null && packet.payload.length > 0) {
                            OutgoingPacketQueue.getInstance().packetQueue.size();
                            LinphoneManager.getLc().intercomSetAudioData(packet.payload);
                            // openVideo's scheduler compares its frames against this value.
                            audioTimestamp = packet.cmd;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, nFixDelay, 20, TimeUnit.MILLISECONDS);

    }

    /**
     * 关闭音频发送
     */
    public final synchronized void closeAudio() {
        Logger.info("ClientManager", "closeAudio()");
        // audioRunning is cleared before the interrupt, so the receive loop stops at its next
        // check even when the interrupt lands outside the 10 ms sleep.
        audioRunning = false;
        if (audioThread != null) {
            audioThread.interrupt();
            audioThread = null;
        }
        if (audioScheduler != null && !audioScheduler.isShutdown()) {
            audioScheduler.shutdownNow();
            audioScheduler = null;
        }
        // An empty queue and a zero audioTimestamp make the video scheduler treat audio as not
        // started, so frames are no longer paced against stale audio.
        OutgoingPacketQueue.getInstance().packetQueue.clear();
        audioTimestamp = 0;
    }

    /**
     * 停止IoCtrl发送和接收
     */
    public final synchronized void stopIoCtrl() {
        Logger.info("ClientManager", "stopIoCtrl()");
        // The signalling loop checks both the flag and the thread field; messages that were queued
        // but never sent are discarded.
        ioCtrlRunning = false;
        if (ioCtrlThread != null) {
            ioCtrlThread.interrupt();
            ioCtrlThread = null;
        }
        PushMessageQueue.getInstance().messageQueue.clear();
    }

    /**
     * 启动IoCtrl收发线程
     */
    public synchronized void startIoCtrl() {
        Logger.info("ClientManager", "startIoCtrl()");
        // An existing thread is replaced through stopIoCtrl, which also empties PushMessageQueue,
        // so a message queued before this call is dropped whenever an earlier thread is present.
        if (ioCtrlThread != null) {
            stopIoCtrl();
            Logger.info("ClientManager", "IoCtrlAbnormal");
        }
        ioCtrlThread = new Thread(new IoCtrlReceiveTask(), "IoCtrl Thread");
        ioCtrlThread.setPriority(Thread.MAX_PRIORITY);
        ioCtrlThread.start();
    }

    /**
     * 发送信令
     *
     * @return avSendIOCtrl 的返回值，无待发送信令时为 -1
     */
    public final int sendIoCtrlPacket() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Sends at most one queued message per call; a missing message or empty text returns -1
        // and sends nothing.
        int ret = -1;
        StatusInfo statusInfo = PushMessageQueue.getInstance().messageQueue.poll();
        if (statusInfo != null && !TextUtils.isEmpty(statusInfo.message)) {
            Logger.info("ClientManager", "ioCtrlSendBuf: cmd=" + statusInfo.code);

            Logger.info("ClientManager", "\n" + statusInfo.message);

            // Example: message "abc" gives i = 4 and an 8-byte body of 4 length bytes followed by
            // a, b, c and 0.
            int i = statusInfo.message.getBytes().length + 1;//最后用作加解密的时候 加了0截断符

            byte[] b = ByteBuffer.
                    allocate(4 + i)
                    //带 0 截断
                    .put(ByteUtils.intToBytes(i))
                    .put(statusInfo.message.getBytes())
                    .put(new byte[]{0})
                    .array();

            boolean encrypt = false;
            // Only codes 272, 273 and 274 are encrypted, and the same choice sets flags in
            // the header below.
            switch (statusInfo.code) {
                case 272:
                case 273:
                case 274:
                    encrypt = true;
                    break;
                default:
                    break;
            }

            //随机数加密(对真正有意义的数据加密)
            b = SignalProtocol.getInstance().encryptBody(b, encrypt);

            //组装信令头
            SignalProtocol protocol = SignalProtocol.getInstance();
            short cmd = statusInfo.code;
            if (encrypt) {
                protocol.flags = 1;
            } else {
                protocol.flags = 0;
            }
            // The command code takes two bytes in ByteUtils.byteOrder; the same code is also
            // passed to avSendIOCtrl as the IOCTRL type.
            ByteBuffer cmdBuffer = ByteBuffer.allocate(2);
            cmdBuffer.order(ByteUtils.byteOrder);
            cmdBuffer.putShort(cmd);
            byte[] cmdBytes = cmdBuffer.array();
            // Header order: magic, version, 2-byte command, 4-byte session id, flags, reserved,
            // then the 4-byte little-endian total length. These must fit the 17 bytes allocated,
            // or put throws BufferOverflowException.
            ByteBuffer headBuffer = ByteBuffer.allocate(17);
            // The total is tail + 17-byte header + protocol.cipherOutput. Example: a 1-byte tail and a
            // 40-byte body give 58.
            protocol.totalLength = protocol.minPayloadLength + 17 + protocol.cipherOutput.length;
            Logger.info("SignalProtocol", "length:" + protocol.totalLength);
            headBuffer.put(Protocol.MAGIC_HEADER);
            headBuffer.put(protocol.version);
            headBuffer.put(cmdBytes);
            Logger.info("SignalProtocol", "HEADiSessionId:" + protocol.sessionId);
            headBuffer.put(ByteUtils.intToBytes(protocol.sessionId));
            headBuffer.put(protocol.flags);
            headBuffer.put(protocol.reserved);
            headBuffer.put(ByteUtils.intToBytesInOrder(protocol.totalLength, ByteOrder.LITTLE_ENDIAN));
            byte[] head = headBuffer.array();
            // Stored on the shared SignalProtocol because the checksum step reads the header back
            // from there.
            protocol.head = head;

            //校验和：头与数据逐字节求和后取负
            SignalProtocol tailProtocol = SignalProtocol.getInstance();
            // The tail holds only the checksum byte, so minPayloadLength must be at least 1 or the put
            // below overflows.
            ByteBuffer tailBuffer = ByteBuffer.allocate(tailProtocol.minPayloadLength);
            byte[][] parts = {tailProtocol.head, tailProtocol.cipherOutput};
            // Bytes are summed with byte overflow wrapping, so the checksum is the negated sum
            // modulo 256 and header plus cipherOutput plus checksum sums to 0. Example: a sum of
            // 0x35 gives a checksum of 0xCB.
            byte sum = 0;
            for (int p = 0; p < 2; p++) {
                byte[] part = parts[p];
                for (byte value : part) {
                    sum += value;
                }
            }
            tailBuffer.put(tailProtocol.checksum = (byte) (0 - sum));
            byte[] tail = tailBuffer.array();
            tailProtocol.tail = tail;

            // On the wire the packet is the header, then the body from encryptBody, then the tail;
            // tail bytes after the checksum stay zero.
            ByteBuffer packetBuffer = ByteBuffer.allocate(b.length + head.length + tail.length);
            packetBuffer.put(head);
            packetBuffer.put(b);
            packetBuffer.put(tail);

            Logger.info("ClientManager", "requestData(" + packetBuffer.array().length + ") " + ByteUtils.toHexStringWithSeparator(packetBuffer.array(), ' '));

            // The whole buffer goes out on the client index, and the return value is passed back
            // to the caller.
            ret = AVAPIs.avSendIOCtrl(clientIndex, statusInfo.code, packetBuffer.array(), packetBuffer.array().length);

            Logger.info("ClientManager", "sendIoCtrlRet =" + ret);
        }
        return ret;
    }

    /**
     * 启动Connect线程
     */
    public synchronized void startConnect(short cmdType, String info) {
        Logger.info("ClientManager", "startConnect()");
        // A connect thread is stopped first only while it is still alive; stopConnect also tears
        // down the AV client, server and session.
        if (connectThread != null && connectThread.isAlive()) {
            stopConnect();
            Logger.info("ClientManager", "ConnectAbnormal");
        }
        // The task is kept so that restartConnect can rerun the same command type and SDP.
        connectTask = new ConnectTask(cmdType, info);
        connectThread = new Thread(connectTask, "Connect Thread");
        connectThread.setPriority(Thread.MAX_PRIORITY);
        connectThread.start();
    }

    public ConnectTask connectTask;

    /**
     * 恢复连接
     */
    public synchronized void restartConnect() {
        Logger.info("ClientManager", "startConnect()");
        // Does nothing before the first startConnect; otherwise it repeats the last command type
        // and SDP, and that run begins by disconnecting the current session.
        if (connectTask != null) {
            startConnect(connectTask.cmdType, connectTask.sdp);
        }
    }

    /**
     * 停止Connect线程
     */
    public synchronized void stopConnect() {
        Logger.info("ClientManager", "stopConnect()");
        // The session is torn down on the caller's thread right after the interrupt, without
        // waiting for the connect thread to finish.
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
        disconnectIotcAv();
    }

    /**
     * 启动视频
     */
    public synchronized void openVideo() {
        Logger.info("ClientManager", "openVideoLabialSound");

        // An old video thread is closed first, which also stops CallManager's heartbeat and rate
        // timers and clears the frame queue.
        if (videoThread != null && !videoThread.isInterrupted()) {
            closeVideo();
            Logger.debug("ClientManager", "VIDEO_ABNORMAL");
        }

        if (LinphoneManager.getLc() != null) {
            LinphoneManager.getLc().intercomVideoStart("8888-8888", "8888-8888");
        }

        // The receive thread sets videoRunning and fills IncomingPacketQueue; the scheduler below
        // decodes frames from that queue.
        videoThread = new Thread(new VideoReceiveTask(clientIndex), "Video Thread");
        videoThread.setPriority(Thread.MAX_PRIORITY - 1);
        videoThread.start();

        //同 openAudio
        int nFixDelay = 500;
        // The first tick waits 500 ms on LAN and 1000 ms otherwise, and later ticks run every 10
        // ms.
        if (!TextUtils.equals(getConnectionMode(), "LAN")) {
            nFixDelay = 1000;
        }
        if (videoScheduler != null && !videoScheduler.isShutdown()) {
            videoScheduler.shutdownNow();
            videoScheduler = null;
        }
        videoScheduler = new ScheduledThreadPoolExecutor(1);
        videoScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    // The size is read before polling and is used only to decide whether frame
                    // taking is throttled while video leads.
                    final int videoPktSize = IncomingPacketQueue.getInstance().packetQueue.size();

                    RawPacket packet;

                    // Example: with video at 100 and audio at 0, both are under 220, so one frame
                    // is decoded per tick without pacing.
                    if (videoTimestamp < 220 && audioTimestamp < 220) {
                        //A/V 初始化中，不控制处理时机，快速处理积压数据

                        packet = IncomingPacketQueue.getInstance().pollPacket();
                        if (packet == null) {
                            return;
                        }
                        handleVideoFrame(packet);
                        return;
                    }

                    if (Math.abs(videoTimestamp - audioTimestamp) > 250 && audioTimestamp != 0) {
                        // Example: video 1000 and audio 700 leave a gap of 300. With fewer than 30
                        // queued frames, a frame is taken at most once per 116 ms; with 30 or
                        // more, one frame is taken per tick.
                        if (videoTimestamp - audioTimestamp > 250) {
                            //视频大幅度领先

                            if (videoPktSize < 30) {
                                //缓冲区积压不多时限制处理频率
                                final long curTime = SystemClock.elapsedRealtime();
                                // lastSkipTime is set before polling, so the 116 ms window
                                // restarts even when the queue turns out to be empty.
                                if (curTime - lastSkipTime < 116) {
                                    /** 避免密集跳帧 */
                                    return;
                                }
                                //记录最新执行时间
                                lastSkipTime = curTime;
                            }

                            packet = IncomingPacketQueue.getInstance().pollPacket();
                            if (packet == null) {
                                return;
                            }
                            handleVideoFrame(packet);
                            return;
                        }


                        // The loop polls until the gap is 250 or less, or until the queue is
                        // empty; the next tick then tries again.
                        if (audioTimestamp - videoTimestamp > 250) {
                            //音频大幅度领先
                            while (audioTimestamp - videoTimestamp > 250) {
                                // Example: with audio at 1000 and video at 600, frames are decoded
                                // back to back until video reaches 750. While videoRunning is
                                // false, handleVideoFrame leaves videoTimestamp unchanged, so this
                                // loop drains the whole queue.
                                packet = IncomingPacketQueue.getInstance().pollPacket();
                                if (packet != null) {
                                    handleVideoFrame(packet);
                                } else {
                                    break;
                                }
                            }

                            return;
                        }
                        return;
                    }

                    //时间戳差距在阈值之内或音频尚未开始，直接处理

                    packet = IncomingPacketQueue.getInstance().pollPacket();
                    if (packet == null) {
                        return;
                    }
                    handleVideoFrame(packet);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, nFixDelay, 10, TimeUnit.MILLISECONDS);
    }

    public final void handleVideoFrame(RawPacket packet) {
        // Frames with no payload are dropped; frames that arrive while videoRunning is false are
        // discarded without decoding and without moving the timestamp.
        if (packet.payload != null && packet.payload.length > 0) {
            //UI 显示渲染工作(直接交底给 C++)
            if (videoRunning) {

                LinphoneManager.getLc().intercomVideoDecode(packet.payload);

                // The timestamp follows the last frame given to the decoder, not the last frame
                // received.
                videoTimestamp = packet.cmd;

                if (!keyFrameSeen) {
                    // A frame qualifies when its payload has more than 4 bytes and the low five
                    // bits of byte 4 equal 7. Listeners are then notified once, until closeVideo
                    // clears the flag.
                    keyFrameSeen = packet.payload != null && packet.payload.length > 4 && ((int) packet.payload[4] & 0x1f) == 0x07;
                    if (keyFrameSeen) {
                        for (IntercomListener listener : CallManager.getInstance().listeners) {
                            listener.onClose();
                        }
                    }
                }
            }
        }

    }


    /**
     * 关闭视频
     */
    public final synchronized void closeVideo() {
        Logger.info("ClientManager", "closeVideo()");

        // The call timers are stopped along with video, so the close that openVideo performs on an
        // old thread stops them too.
        CallManager.getInstance().stopHeartBeatTimer();
        CallManager.getInstance().stopRateTimer();

        // Once videoRunning is false, handleVideoFrame stops decoding immediately and the receive
        // loop ends at its next check.
        videoRunning = false;
        if (videoThread != null) {
            videoThread.interrupt();
            videoThread = null;
        }
        if (videoScheduler != null && !videoScheduler.isShutdown()) {
            videoScheduler.shutdownNow();
            videoScheduler = null;
        }

        // Guarded because getLc can return null, the same check openVideo makes.
        if (LinphoneManager.getLc() != null) {
            LinphoneManager.getLc().intercomVideoStop();
        }
        // Zeroing the timestamp, clearing the queue and resetting keyFrameSeen put pacing and
        // notification back in their starting state for the next openVideo.
        videoTimestamp = 0;
        IncomingPacketQueue.getInstance().packetQueue.clear();

        keyFrameSeen = false;

    }

    public boolean isAudioOk() {
        // Set by the audio receive loop after each frame and cleared roughly every 295 loop
        // passes, so false means no frame arrived in the latest window.
        Logger.info("ClientManager", "isAudioOK " + audioOk);
        return audioOk;
    }

    public boolean isVideoOk() {
        // Set by the video receive loop on each accepted frame and cleared by its periodic reset.
        Logger.info("ClientManager", "isVideoOK " + videoOk);
        return videoOk;
    }

    /**
     * 关闭音视频
     *
     * @throws IOException
     */
    public void closeMedia() throws IOException {
        Logger.info("ClientManager", "closeMedia()");
        // Video is closed before audio.
        closeVideo();
        closeAudio();
    }

    /**
     * 信令收发线程
     */
    private class IoCtrlReceiveTask implements Runnable {
        @Override
        public void run() {
            int ret;
            int[] pnIOCtrlType = new int[1];
            byte[] receiveBuffer = new byte[1024];
            // Receive and send share this one thread: each pass waits up to 20 ms for an incoming
            // message and then sends at most one queued message, so outgoing messages wait about
            // one receive timeout at most.
            ioCtrlRunning = true;

            //Run the loop if the task is running
            while (ioCtrlRunning && ioCtrlThread == Thread.currentThread()) {

                ret = AVAPIs.avRecvIOCtrl(clientIndex, pnIOCtrlType, receiveBuffer, 1024, 20);

                Logger.debug("IoCtrlThread", "rcvIoCtrl ret:" + ret);

                if (ret >= 0) {
                    // Received bytes go to SignalProtocol; pullSdpInfo returns either a payload or
                    // null, and only a non-null payload is passed on as an event.
                    SignalProtocol.getInstance().pushSignal(receiveBuffer, ret);

                    byte[] result = SignalProtocol.getInstance().pullSdpInfo();

                    if (result != null) {
                        CallManager.getInstance().createNewRcvEvent(pnIOCtrlType[0], result, result.length);
                    }


                } else if (CallManager.getInstance().callState == 1 && ret == -20015) {
                    // While callState is 1 and the receive returns -20015, a 273 event is built
                    // locally from wrapNormalSdp, with the remote address as sender and the local
                    // address as receiver; an empty SDP produces no event.
                    String from = CallManager.getInstance().toAddress;
                    String to = CallManager.getInstance().localAddress;
                    String sdp = CallManager.getInstance().wrapNormalSdp(from, to, null);
                    if (!TextUtils.isEmpty(sdp)) {
                        CallManager.getInstance().createNewRcvEvent(273, sdp.getBytes(), sdp.getBytes().length);
                    }

                }

                try {
                    // Send failures, including the declared crypto exceptions, are printed and the
                    // loop continues.
                    sendIoCtrlPacket();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 连接线程
     */
    private class ConnectTask implements Runnable {
        public short cmdType;
        public String sdp;

        ConnectTask(short cmdType, String sdp) {
            Logger.info("ConnectThread", "ConnectThread(): cmd type = " + cmdType + "," + "sdp = " + sdp);
            this.cmdType = cmdType;
            this.sdp = sdp;
        }

        @Override
        public void run() {

            // Only command types 256, 262 and 257 do any work; for any other type the thread ends
            // at once.
            if (cmdType == 256
                    || cmdType == 262
                    || cmdType == 257) {
                disconnectIotcAv();
                // The CallManager connect timer, with 15000 as its limit, brackets the blocking
                // connect; CallManager.sessionKey is used as the UID.
                CallManager.getInstance().startTimerConnect(15000);
                connectIotcAv(CallManager.getInstance().sessionKey);
                CallManager.getInstance().stopTimerConnect();

                // The SDP is queued before the signalling thread starts, so that thread's first
                // send pass picks it up.
                if (clientIndex >= 0) {
                    /** 向服务器发送自己的SDP */
                    ClientManager.getInstance().sendSdpInfo(cmdType, sdp);
                    Logger.info("ConnectThread", "sendIoCtrlType=" + cmdType + ",ret=" + 0);
                    startIoCtrl();
                }
            }


        }
    }

    /**
     * 音频收发线程
     */
    private class AudioReceiveTask implements Runnable {
        public int count;
        public int avIndex;

        AudioReceiveTask(int avIndex) {
            this.avIndex = avIndex;
        }

        @Override
        public void run() {
            int DataLen;

            // outBufSend takes at most 32 bytes of captured audio per pass; OutPCMBuffer takes up
            // to 1024 bytes of received audio, and outBufRecv takes its 16-byte frame header.
            byte[] outBufSend = new byte[32];
            byte[] outBufRecv = new byte[16];
            byte[] OutPCMBuffer = new byte[1024];
            int ret;

            // On the first pass count is below 5, so nothing is captured or sent; the reset at
            // count 0 then raises it to 5.
            count = 0;
            audioRunning = true;
            while (audioRunning) {
                DataLen = 0;
                if (count >= 5) {
                    DataLen = LinphoneManager.getLc().intercomGetAudioData(outBufSend);
                }

                if (DataLen != 0) {
                    sendAudioData(outBufSend, DataLen);
                }

                // An interrupt during this sleep ends the thread at once; the only other way out
                // is audioRunning turning false or one of the terminating return codes below.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Logger.info("AudioThread", (e.getMessage() != null ? e.getMessage() : "no detail exception message"));

                    return;
                }

                // Example: after a reset, count runs 5, 6, and so on; when it reaches 300 it goes
                // back to 5 and audioOk is cleared, which happens about every 295 passes.
                if (count++ % (30 * 10) == 0) {
                    count = 5;

                    audioOk = false;
                }


                int[] frameInfo = new int[1];
                //接收音频数据
                ret = AVAPIs.avRecvAudioData(avIndex, OutPCMBuffer, OutPCMBuffer.length, outBufRecv, outBufRecv.length, frameInfo);

                // Three return codes end the loop, one retries at once and one sleeps 5 ms before
                // retrying; every other value, including 0 and other negatives, is counted as a
                // frame and sets audioOk.
                if (ret == -20015
                        || ret == -20016
                        || ret == -20010) {
                    break;
                } else if (ret == -20014) {
                    continue;
                } else if (ret == -20012) {

                    // An interrupt here is logged and swallowed, which clears the interrupt flag,
                    // so the thread keeps running until audioRunning is false or a later 10 ms
                    // sleep is interrupted.
                    try {
                        Thread.sleep(5);

                    } catch (InterruptedException e) {
                        Logger.info("AudioThread", (e.getMessage() != null ? e.getMessage() : "Audio data no ready sleep InterruptedException"));

                    }


                    continue;
                }

                ++CallManager.getInstance().audioFrameCount;

                audioOk = true;
                {

                    if (ret > 0) {
                        RawPacket audioPacket = new RawPacket();
                        // Only the ret bytes actually received are copied, so the packet does not
                        // share the reused buffer.
                        audioPacket.payload = Arrays.copyOfRange(OutPCMBuffer, 0, ret);
                        audioPacket.cmd = frameInfo[0];

                        // The packet timestamp is the last four bytes of the 16-byte frame header,
                        // read little-endian; openAudio's scheduler copies it to audioTimestamp at
                        // playback.
                        audioPacket.cmd = parseAvHeader("audio", outBufRecv);
                        OutgoingPacketQueue.getInstance().enqueue(audioPacket);
                    }

                }

            }
        }
    }

    /**
     * 视频接收线程
     */
    private class VideoReceiveTask implements Runnable {
        public int avIndex;
        public int frameCount;

        VideoReceiveTask(int avIndex) {
            this.avIndex = avIndex;
        }

        @Override
        public void run() {
            int[] outBufSize = new int[1];
            int[] outFrmSize = new int[1];
            int[] outFrmInfoBufSize = new int[1];
            byte[] frameInfo = new byte[16];
            // Frames are received into a 100 KB buffer and a 16-byte frame info array, and both
            // are reused on every pass.
            byte[] videoBuffer = new byte[100 * 1024];
            // Because videoFirstFrame is reset each time the thread starts, onReady fires again
            // after every openVideo.
            videoFirstFrame = false;
            videoRunning = true;
            int ret;

            while (videoRunning) {
                int[] frmNo = new int[1];
                ret = AVAPIs.avRecvFrameData2(avIndex, videoBuffer, videoBuffer.length, outBufSize, outFrmSize,
                        frameInfo, frameInfo.length, outFrmInfoBufSize, frmNo);

                if (ret < 0) {
                    int slot = frameCount % 10;
                }

                if (frameCount++ % 500 == 0) {
                    frameCount = 0;
                    videoOk = false;
                }

                if (ret == -20012) {

                    // When no data is ready the thread sleeps 10 ms and retries; an interrupt
                    // during that sleep ends the loop, and otherwise the loop stops only when
                    // videoRunning turns false or a terminating code arrives.
                    try {
                        Thread.sleep(10);
                        continue;
                    } catch (InterruptedException e) {


                        Logger.info("VideoThread", (e.getMessage() != null ? e.getMessage() : "no detail exception message"));
                    }

                    break;
                } else if (ret == -20014) {
                    continue;
                } else if (ret == -20013) {
                    continue;
                } else if (ret == -20015
                        || ret == -20016
                        || ret == -20010) {
                    // These three codes end the loop; two other codes retry at once.
                    break;
                }

                // Any other return, including 0, counts as a received frame for onReady, videoOk
                // and videoFrameCount, but only a positive return is queued.
                if (!videoFirstFrame) {
                    videoFirstFrame = true;

                    for (IntercomListener listener : CallManager.getInstance().listeners) {
                        listener.onReady();
                    }
                }

                videoOk = true;
                ++CallManager.getInstance().videoFrameCount;


                RawPacket videoPacket = null;

                if (ret > 0) {
                    videoPacket = new RawPacket();
                    // The copy length is outFrmSize, the frame size reported by the receive call,
                    // not ret.
                    videoPacket.payload = Arrays.copyOfRange(videoBuffer, 0, outFrmSize[0]);
                    videoPacket.cmd = frmNo[0];


                    // As with audio, the timestamp is the last four bytes of the frame info;
                    // handleVideoFrame stores it in videoTimestamp when the frame is decoded.
                    videoPacket.cmd = parseAvHeader("video", frameInfo);


                    IncomingPacketQueue.getInstance().enqueue(videoPacket);
                }


            }
        }
    }

    /** 标记 关键帧首次到达 */
    public boolean keyFrameSeen = false;

    /**
     * A nested holder class defers creation of the instance until getInstance first touches it,
     * and class initialisation guarantees the instance is built only once.
     */
    private static class SingletonHolder {
        private static final ClientManager INSTANCE = new ClientManager();
    }

}
