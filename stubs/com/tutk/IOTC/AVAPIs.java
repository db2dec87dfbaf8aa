/* Stand-in for TUTK IOTC's AV API (AVAPIs), the door station's side in process, written from
 * ClientManager's calls.
 * Signalling: each frame the app sends with avSendIOCtrl is read the way ClientManager builds it
 * (17-byte header: magic D1 D2 D5, version, cmd and session id little-endian at 4 and 6, flag, 2
 * reserved bytes, total length at 13; then the AES body; then a checksum byte making the frame sum
 * to 0). The body is decrypted with the key the app derives from the header's session id (the app's
 * base bytes are all zero), From, To and RID are read, and every request is answered with the
 * station's answer code (272 ack OK unless setAnswer gave 273 busy or 274 not supported) carrying
 * To and From swapped, the same RID, VideoDevice=1 and MonitorHookSupport=1, framed the
 * way SignalProtocol.pullSdpInfo reads it (session id at 7, byte 12 = 0x11 for an encrypted body:
 * a 4-byte length, the SDP and a 0, zero padded; one trailing byte). The app's own 272/273/274 get
 * no answer. avRecvIOCtrl hands out the next answer or returns AV_ER_TIMEOUT after its timeout.
 * Media: while a client is started, avRecvFrameData2 gives the camera's rate of H.264 frames a
 * second (15 unless setFramesPerSecond gave another, 0 for none; a key frame first and each new
 * second) and avRecvAudioData one 20 ms AMR frame every 20 ms; the frame info's last 4 bytes
 * (little-endian) hold the frame's time in ms since the client started. Between frames they return
 * AV_ER_DATA_NOREADY, after avClientStop AV_ER_INVALID_SID. Audio sent to the station is taken and
 * dropped. */
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AVAPIs {
    private static final int AV_ER_INVALID_SID = -20010;
    private static final int AV_ER_TIMEOUT = -20011;
    private static final int AV_ER_DATA_NOREADY = -20012;

    private static final byte[] MAGIC = {(byte) 0xD1, (byte) 0xD2, (byte) 0xD5};
    private static final int ANSWER = 272;
    private static final List<Integer> REQUESTS = Arrays.asList(256, 257, 258, 260, 261, 262, 263, 288, 289, 290, 293);

    private static final AtomicInteger nextAvIndex = new AtomicInteger(0);
    private static final Map<Integer, Client> clients = new ConcurrentHashMap<Integer, Client>();
    private static final List<Integer> answeredRequests = Collections.synchronizedList(new ArrayList<Integer>());
    private static volatile int answerCode = ANSWER;
    private static volatile int framesPerSecond = 15;

    /** A started client: its session, its clock, the last frames given and the answers waiting. */
    private static class Client {
        final int sessionId;
        final long startNanos = System.nanoTime();
        int lastVideoFrame = -1;
        int lastVideoMs = -1;
        // The camera counts frames from baseFrame at baseMs, at the rate it had then.
        int rate = framesPerSecond;
        int baseMs;
        int baseFrame = -1;
        int lastAudioFrame = -1;
        final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();

        Client(int sessionId) {
            this.sessionId = sessionId;
        }

        int clockMs() {
            return (int) ((System.nanoTime() - startNanos) / 1000000L);
        }
    }

    /** The cmd types of the requests the station answered, in order. */
    public static List<Integer> getAnsweredRequests() {
        return answeredRequests;
    }

    /** From now on the station answers requests with this code: 272 ack OK, 273 busy, 274 not supported. */
    public static void setAnswer(int code) {
        answerCode = code;
    }

    /** From now on the station's camera sends this many video frames a second. */
    public static void setFramesPerSecond(int rate) {
        framesPerSecond = rate;
    }

    public static void avInitialize(int maxChannelNum) {
        // Nothing to set up in process.
    }

    /**
     * Never fails and ignores the credentials, timeout, channel and both arrays; the library's
     * avClientStart2 waits up to the timeout for the device to accept the credentials, and fills
     * servType and resend.
     */
    public static int avClientStart2(int sessionId, String account, String password, long timeoutSec,
                                     int[] servType, int channel, int[] resend) {
        int avIndex = nextAvIndex.getAndIncrement();
        clients.put(avIndex, new Client(sessionId));
        return avIndex;
    }

    public static int avSendIOCtrlExit(int avIndex) {
        return 0;
    }

    public static void avClientStop(int avIndex) {
        clients.remove(avIndex);
    }

    /**
     * Returns a new index at once; the library's avServStart3 blocks until a client connects and
     * authenticates or the timeout passes.
     */
    public static int avServStart3(int sessionId, String account, String password, long timeoutSec,
                                   int servType, int channel, int[] resend) {
        return nextAvIndex.getAndIncrement();
    }

    public static void avServStop(int avIndex) {
        // Nothing is kept for the channel the app sends its audio on.
    }

    public static int avSendAudioData(int avIndex, byte[] data, int dataSize, byte[] frameInfo, int frameInfoSize) {
        return 0;
    }

    public static int avSendIOCtrl(int avIndex, int ioCtrlType, byte[] data, int dataSize) {
        Client client = clients.get(avIndex);
        if (client == null) {
            return AV_ER_INVALID_SID;
        }
        // ioCtrlType and dataSize go unused, because the station reads the frame's own header; the
        // library sends exactly dataSize bytes to the device, tagged with ioCtrlType.
        byte[] answer = answer(data);
        if (answer != null) {
            client.answers.offer(answer);
        }
        return 0;
    }

    public static int avRecvIOCtrl(int avIndex, int[] ioCtrlType, byte[] buf, int bufSize, int timeoutMs) {
        Client client = clients.get(avIndex);
        if (client == null) {
            return AV_ER_INVALID_SID;
        }
        byte[] answer;
        try {
            answer = client.answers.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            answer = null;
        }
        if (answer == null) {
            return AV_ER_TIMEOUT;
        }
        ioCtrlType[0] = ByteBuffer.wrap(answer).order(ByteOrder.LITTLE_ENDIAN).getShort(4);
        System.arraycopy(answer, 0, buf, 0, answer.length);
        return answer.length;
    }

    public static int avRecvFrameData2(int avIndex, byte[] frameData, int frameDataMaxSize, int[] actualFrameSize,
                                       int[] expectedFrameSize, byte[] frameInfo, int frameInfoMaxSize,
                                       int[] actualFrameInfoSize, int[] frameIdx) {
        Client client = clients.get(avIndex);
        if (client == null) {
            return AV_ER_INVALID_SID;
        }
        // The newest frame the camera has taken at its rate; a new rate counts on from the last frame.
        int now = client.clockMs();
        int rate = framesPerSecond;
        int frame;
        boolean keyFrame;
        synchronized (client) {
            if (rate != client.rate) {
                client.rate = rate;
                client.baseMs = now;
                client.baseFrame = client.lastVideoFrame;
            }
            // Frames come from the clock, not from a device as in the library. At rate 15 from
            // baseFrame -1 and baseMs 0, frame 0 first appears at 67 ms (67 * 15 / 1000 = 1).
            // After a change to rate 30 at 2000 ms with frame 29 last, a next call at 2100 ms
            // gives 29 + 100 * 30 / 1000 = 32, so frames 30 and 31 are never handed out.
            frame = client.baseFrame + (int) ((now - client.baseMs) * (long) rate / 1000);
            if (frame <= client.lastVideoFrame) {
                return AV_ER_DATA_NOREADY;
            }
            keyFrame = client.lastVideoFrame < 0 || now / 1000 != client.lastVideoMs / 1000;
            client.lastVideoFrame = frame;
            client.lastVideoMs = now;
        }
        // An H.264 NAL unit: start code, then SPS (type 7) for a key frame or a slice (type 1).
        ByteBuffer data = ByteBuffer.wrap(frameData);
        // Each frame is 9 bytes, this NAL header and the frame number, with no picture in it,
        // unlike the coded frames a device sends; frameDataMaxSize is not checked.
        data.put(new byte[] {0, 0, 0, 1, (byte) (keyFrame ? 0x67 : 0x41)});
        data.putInt(frame);
        int size = data.position();
        actualFrameSize[0] = size;
        expectedFrameSize[0] = size;
        actualFrameInfoSize[0] = 16;
        frameIdx[0] = frame;
        putFrameInfo(frameInfo, (byte) 0, (byte) (keyFrame ? 1 : 0), now);
        return size;
    }

    public static int avRecvAudioData(int avIndex, byte[] audioData, int audioDataMaxSize, byte[] frameInfo,
                                      int frameInfoMaxSize, int[] frameIdx) {
        Client client = clients.get(avIndex);
        if (client == null) {
            return AV_ER_INVALID_SID;
        }
        // Calls further apart than 20 ms skip frames: calls at 0 and 45 ms give frames 0 and 2,
        // and every frame is silence of zero bytes.
        int frame = client.clockMs() / 20;
        synchronized (client) {
            if (frame <= client.lastAudioFrame) {
                return AV_ER_DATA_NOREADY;
            }
            client.lastAudioFrame = frame;
        }
        // One AMR-NB 12.2 kbit/s frame: its header byte and 31 bytes of speech bits.
        audioData[0] = 0x3C;
        Arrays.fill(audioData, 1, 32, (byte) 0);
        frameIdx[0] = frame;
        // The codec and format bytes the app puts on its own audio.
        putFrameInfo(frameInfo, (byte) 0x90, (byte) 2, frame * 20);
        return 32;
    }

    /** Codec, flags, then the frame's time in ms since the client started in the last 4 bytes. */
    private static void putFrameInfo(byte[] frameInfo, byte codec, byte flags, int timeMs) {
        ByteBuffer info = ByteBuffer.wrap(frameInfo, 0, 16).order(ByteOrder.LITTLE_ENDIAN);
        info.put(codec).put((byte) 0).put(flags);
        info.put(new byte[9]);
        info.putInt(timeMs);
    }

    /** The station's answer frame to a request frame, or null when it gets none. */
    private static byte[] answer(byte[] frame) {
        ByteBuffer in = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        int cmd = in.getShort(4);
        int sessionId = in.getInt(6);
        int totalLength = in.getInt(13);
        byte sum = 0;
        for (int i = 0; i < totalLength; i++) {
            sum += frame[i];
        }
        if (sum != 0 || !REQUESTS.contains(cmd)) {
            return null;
        }

        byte[] body = aes(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", sessionId,
                Arrays.copyOfRange(frame, 17, totalLength - 1));
        int length = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt();
        String from = null;
        String to = null;
        String rid = null;
        for (String line : new String(body, 4, length - 1).split("\n")) {
            String value = line.substring(line.indexOf('=') + 1);
            if (line.startsWith("From=")) {
                from = value;
            } else if (line.startsWith("To=")) {
                to = value;
            } else if (line.startsWith("RID=")) {
                rid = value;
            }
        }
        String sdp = "From=" + to + "\n" + "To=" + from + "\n" + (rid != null ? "RID=" + rid + "\n" : "")
                + "VideoDevice=1\n" + "MonitorHookSupport=1\n";
        answeredRequests.add(cmd);

        byte[] text = sdp.getBytes();
        // The length, the SDP and its 0, padded with zeros to whole AES blocks.
        ByteBuffer plain = ByteBuffer.allocate((4 + text.length + 1 + 15) / 16 * 16).order(ByteOrder.LITTLE_ENDIAN);
        plain.putInt(text.length + 1).put(text);
        byte[] cipherBody = aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", sessionId, plain.array());

        ByteBuffer out = ByteBuffer.allocate(17 + cipherBody.length + 1).order(ByteOrder.LITTLE_ENDIAN);
        out.put(MAGIC).put((byte) 0).putShort((short) answerCode).put((byte) 0);
        out.putInt(sessionId);
        out.put((byte) 0).put((byte) 0x11);
        out.putInt(out.capacity());
        out.put(cipherBody);
        byte[] answer = out.array();
        sum = 0;
        for (int i = 0; i < answer.length - 1; i++) {
            sum += answer[i];
        }
        answer[answer.length - 1] = (byte) (0 - sum);
        return answer;
    }

    /** AES with the app's session key: its zero base bytes combined with the session id's bytes. */
    private static byte[] aes(int mode, String transformation, int sessionId, byte[] input) {
        byte[] base = new byte[16];
        byte[] sid = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(sessionId).array();
        byte[] key = new byte[16];
        for (int i = 0; i < 4; i++) {
            key[i] = (byte) (base[8 + i] & sid[1]);
            key[4 + i] = (byte) (base[i] ^ sid[3]);
            key[8 + i] = (byte) (base[12 + i] | sid[0]);
            key[12 + i] = (byte) (base[4 + i] + sid[2]);
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
