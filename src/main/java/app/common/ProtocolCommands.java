/*
 * Two-byte command identifiers that protocols use as their sessionId and that WanConnection
 * matches with Arrays.equals. Loading the interface runs checkStorage once to set initialized; it
 * reads the external storage path and returns true.
 */
package app.common;

import android.os.Environment;

public interface ProtocolCommands {

    byte[] CMD_CONNECT = new byte[]{0x01, 0x00};
    byte[] CMD_APP_LOGON = new byte[]{0x02, 0x60};
    byte[] CMD_HEARTBEAT = new byte[]{0x04, 0x60};
    byte[] CMD_PUSH_MSG = new byte[]{0x00, 0x63};
    byte[] CMD_LOGOUT = new byte[]{0x0c, 0x60};

    boolean initialized = checkStorage();

    static boolean checkStorage() {
        String cachePath = Environment.getExternalStorageDirectory().getPath();
        String tempPath = Environment.getExternalStorageDirectory().getPath();

        return true;
    }
}
