/*
 * Singleton heartbeat request that only sets sessionId to CMD_HEARTBEAT and overrides nothing, so
 * its body and header come from Protocol unchanged.
 */
package app.protocol;

import app.common.ProtocolCommands;
import app.net.connect.Protocol;

public class HeartbeatProtocol extends Protocol {

    private HeartbeatProtocol() {
        super();
        sessionId = ProtocolCommands.CMD_HEARTBEAT;
    }

    public static synchronized HeartbeatProtocol getInstance() {
        return HeartbeatProtocolHolder.INSTANCE;
    }

    private static class HeartbeatProtocolHolder {
        public final static HeartbeatProtocol INSTANCE = new HeartbeatProtocol();
    }
}
