/* Stand-in for TUTK IOTC's session information (St_SInfo), as ClientManager reads it: the
 * connection mode of a session (0 P2P, 1 relay, 2 LAN), filled in by IOTCAPIs.IOTC_Session_Check. */
package com.tutk.IOTC;

public class St_SInfo {
    /**
     * Only Mode is here; the library's St_SInfo also holds the UID, the remote address and more.
     */
    public byte Mode;
}
