/*
 * Checks the signalling frame ClientManager assembles through SignalProtocol, and the answer path
 * back to SDP text. setUp opens a session and an AV client, then stores a request SDP under type
 * 256, so each test starts with a frame ready to send. The answer is read with avRecvIOCtrl and
 * fed through pushSignal and pullSdpInfo.
 */
package app.net.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.intercom.call.ClientManager;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The signalling frame ClientManager.sendIoCtrlPacket builds, and the door station's answer read back by pullSdpInfo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignalFrameTest {

    private static final String REQUEST = "From=0306\nTo=0101\nRID=42\n";

    private ClientManager client;

    @Before
    public void setUp() {
        client = ClientManager.getInstance();
        int sessionId = IOTCAPIs.IOTC_Get_SessionID();
        IOTCAPIs.IOTC_Connect_ByUID_Parallel("DOOR-UID-01", sessionId);
        client.clientIndex = AVAPIs.avClientStart2(sessionId, "admin", "YOUR_AV_PASSWORD", 15, new int[1], 0, new int[1]);
        client.sendSdpInfo((short) 256, REQUEST);
    }

    @Test
    public void requestFrameHasItsLengthAndChecksumAndIsAnswered() throws Exception {
        assertEquals(0, client.sendIoCtrlPacket());

        SignalProtocol protocol = SignalProtocol.getInstance();
        // Rebuilds the sent frame from head, encrypted body and tail, in the order they go out.
        byte[] frame = ByteBuffer.allocate(protocol.totalLength)
                .put(protocol.head).put(protocol.cipherOutput).put(protocol.tail).array();
        // The four little-endian bytes at offset 13 hold the total length: the 17 bytes up to and
        // including that field, the cipher text, and one tail byte.
        assertEquals(17 + protocol.cipherOutput.length + 1, ByteBuffer.wrap(frame, 13, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        byte sum = 0;
        for (byte b : frame) {
            sum += b;
        }
        // All frame bytes summed as a wrapping byte come to zero, so one byte of the frame is
        // chosen to cancel the rest.
        assertEquals(0, sum);

        int[] type = new int[1];
        assertTrue(AVAPIs.avRecvIOCtrl(client.clientIndex, type, new byte[1024], 1024, 1000) > 0);
        assertEquals(272, type[0]);
        // The answer comes back as type 272, and 256 is the last request recorded as answered.
        assertEquals(Integer.valueOf(256), AVAPIs.getAnsweredRequests().get(AVAPIs.getAnsweredRequests().size() - 1));
    }

    @Test
    public void answerFrameGivesItsSdpThroughPullSdpInfo() throws Exception {
        client.sendIoCtrlPacket();
        int[] type = new int[1];
        byte[] buffer = new byte[1024];
        int length = AVAPIs.avRecvIOCtrl(client.clientIndex, type, buffer, 1024, 1000);

        // pushSignal takes the raw answer bytes, and pullSdpInfo returns the plain key=value text
        // the call code parses.
        SignalProtocol.getInstance().pushSignal(buffer, length);
        byte[] sdp = SignalProtocol.getInstance().pullSdpInfo();

        assertEquals("From=0101\nTo=0306\nRID=42\nVideoDevice=1\nMonitorHookSupport=1\n", new String(sdp));
    }
}
