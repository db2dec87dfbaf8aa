/*
 * Checks how Protocol.parse reads a single frame and how WanDataBuffer reassembles frames from a
 * byte stream. A split frame waits for its remainder, joined frames come apart, leading junk is
 * skipped, and a header with a negative length is dropped. Frames come from Protocol's own
 * buildRequest, so the tests follow the real layout without restating it. WanDataBuffer keeps
 * static state, so its used length is reset before every test.
 */
package app.net.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.common.ProtocolCommands;
import app.net.protocol.WanDataBuffer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolRulesTest {

    @Before
    public void emptyBuffer() {
        WanDataBuffer.usedLength = 0;
    }

    @Test
    public void parseReadsAnExactFrame() {
        byte[] frame = frame("hi");
        Protocol protocol = Protocol.parse(frame);

        assertArrayEquals(ProtocolCommands.CMD_PUSH_MSG, protocol.sessionId);
        assertArrayEquals(bytes("hi"), protocol.bodyBytes);
        // The checksum is read from the frame's final byte.
        assertEquals(frame[frame.length - 1], protocol.checksum);
    }

    @Test
    public void parseRefusesAShortFrame() {
        // A zeroed 35-byte array yields null instead of an exception.
        assertNull(Protocol.parse(new byte[35]));
    }

    @Test
    public void parseRefusesAFrameWithBytesAfterIt() {
        byte[] frame = frame("hi");

        // parse needs the array to be exactly one frame, so even one trailing byte makes it return
        // null.
        assertNull(Protocol.parse(Arrays.copyOf(frame, frame.length + 1)));
    }

    @Test
    public void bufferWaitsForTheRestOfASplitFrame() {
        byte[] frame = frame("split");

        // The first 20 bytes hold no complete frame, so nothing is pulled, and they stay buffered
        // until the rest arrives.
        WanDataBuffer.pushData(Arrays.copyOfRange(frame, 0, 20));
        assertEquals(0, WanDataBuffer.pullProtocols().size());
        WanDataBuffer.pushData(Arrays.copyOfRange(frame, 20, frame.length));
        List<Protocol> protocols = WanDataBuffer.pullProtocols();

        assertEquals(1, protocols.size());
        assertArrayEquals(bytes("split"), protocols.get(0).bodyBytes);
    }

    @Test
    public void bufferSeparatesJoinedFrames() {
        byte[] first = frame("one");
        byte[] second = frame("two");
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);

        WanDataBuffer.pushData(joined);
        List<Protocol> protocols = WanDataBuffer.pullProtocols();

        assertEquals(2, protocols.size());
        assertArrayEquals(bytes("one"), protocols.get(0).bodyBytes);
        assertArrayEquals(bytes("two"), protocols.get(1).bodyBytes);
    }

    @Test
    public void bufferSkipsBytesBeforeAFrame() {
        byte[] frame = frame("after");
        byte[] data = new byte[5 + frame.length];
        // Five zero bytes come before the frame; the buffer must pass over them to find its start.
        System.arraycopy(frame, 0, data, 5, frame.length);

        WanDataBuffer.pushData(data);
        List<Protocol> protocols = WanDataBuffer.pullProtocols();

        assertEquals(1, protocols.size());
        assertArrayEquals(bytes("after"), protocols.get(0).bodyBytes);
    }

    @Test
    public void bufferDropsAHeaderWithANegativeLength() {
        byte[] bad = frame("bad");
        // Setting bit 7 of byte 16 makes the header's length negative. The buffer discards that
        // data, and a good frame pushed afterwards is still read.
        bad[16] = (byte) 0x80;

        WanDataBuffer.pushData(bad);
        assertEquals(0, WanDataBuffer.pullProtocols().size());
        WanDataBuffer.pushData(frame("good"));
        List<Protocol> protocols = WanDataBuffer.pullProtocols();

        assertEquals(1, protocols.size());
        assertArrayEquals(bytes("good"), protocols.get(0).bodyBytes);
    }

    /** A push frame built by the app's own Protocol with the given text as its body. */
    private static byte[] frame(String text) {
        // Overriding resetBody supplies a fixed body, so buildRequest frames exactly the given
        // text.
        Protocol protocol = new Protocol() {
            @Override
            public synchronized boolean resetBody() {
                bodyBytes = bytes(text);
                return true;
            }
        };
        protocol.sessionId = ProtocolCommands.CMD_PUSH_MSG;
        return protocol.buildRequest(new byte[8], new byte[8]);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
