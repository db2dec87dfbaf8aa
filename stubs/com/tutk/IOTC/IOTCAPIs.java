/* Stand-in for TUTK IOTC's session API (IOTCAPIs), the door station's side in process, written from
 * ClientManager's calls: initialising succeeds, session ids are handed out, any UID reaches the one
 * station, over LAN, and each connected session hands out free channels (channel 0 carries the
 * client's own AV link, so they start at 1). The AV side is AVAPIs. */
package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    /** The session id is not a connected session. */
    private static final int IOTC_ER_INVALID_SID = -14;

    private static final AtomicInteger nextSessionId = new AtomicInteger(0);
    /** Connected sessions, each with its next free channel. */
    private static final Map<Integer, AtomicInteger> sessions = new ConcurrentHashMap<Integer, AtomicInteger>();

    public static int IOTC_Initialize2(int udpPort) {
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_Get_SessionID() {
        return nextSessionId.getAndIncrement();
    }

    /** Any UID reaches the station: the session is connected and its id returned. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sessionId) {
        sessions.put(sessionId, new AtomicInteger(1));
        return sessionId;
    }

    public static int IOTC_Session_Check(int sessionId, St_SInfo info) {
        if (!sessions.containsKey(sessionId)) {
            return IOTC_ER_INVALID_SID;
        }
        info.Mode = 2;
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_Session_Get_Free_Channel(int sessionId) {
        AtomicInteger channels = sessions.get(sessionId);
        if (channels == null) {
            return IOTC_ER_INVALID_SID;
        }
        // Counts up without limit; the library's call reports an error once a session has no free
        // channel left.
        return channels.getAndIncrement();
    }

    public static void IOTC_Session_Close(int sessionId) {
        sessions.remove(sessionId);
    }

    /**
     * Does nothing; the library's call stops a connect still running on that session id.
     */
    public static int IOTC_Connect_Stop_BySID(int sessionId) {
        return IOTC_ER_NoERROR;
    }
}
