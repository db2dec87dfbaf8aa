/*
 * Singleton that builds the reply to a pushed message. WanConnection stores the incoming packet's
 * commandId in sessionId2 and calls encodePush, which sets flag to 1 and goes through
 * Protocol.buildRequest. The buildHead override places sessionId2 right after sessionId in the
 * header.
 */
package app.protocol;

import app.common.ProtocolCommands;
import app.net.connect.Protocol;
import app.net.protocol.ByteUtils;
import vendor.sdk.client.intercom.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PushMsgProtocol extends Protocol {

    public byte[] sessionId2;

    private PushMsgProtocol() {
        sessionId = ProtocolCommands.CMD_PUSH_MSG;
    }

    public static synchronized PushMsgProtocol getInstance() {
        return PushMsgProtocolHolder.INSTANCE;
    }

    @Override
    public boolean resetBody() {
        bodyBytes = new byte[]{0x01};
        return true;
    }

    @Override
    public synchronized boolean buildHead(byte[] src, byte[] dst) {
        // sessionId2 must be exactly 4 bytes; otherwise no header is built and false is returned.
        if (sessionId2 == null || sessionId2.length != 4) {
            Logger.error("PushMsgProtocol", "bSessionId invalid, cancel.");
            return false;
        }

        ByteBuffer buf = ByteBuffer.allocate(headerLength);

        buf.put(MAGIC_HEADER);
        buf.put(version);
        buf.put(sessionId);
        buf.put(sessionId2);
        buf.put(flag);
        buf.put(status);
        // The total length counts header, tail and body and is written little-endian, so bodyBytes
        // must already be set when this runs.
        buf.put(ByteUtils.intToBytesInOrder(headerLength + tailLength + bodyBytes.length, ByteOrder.LITTLE_ENDIAN));
        buf.put(src);
        buf.put(dst);

        headBytes = buf.array();

        return true;
    }

    public byte[] encodePush(byte[] src, byte[] dst) {
        flag = 0x01;
        return super.buildRequest(src, dst);
    }

    private static class PushMsgProtocolHolder {

        public static final PushMsgProtocol INSTANCE = new PushMsgProtocol();
    }
}
