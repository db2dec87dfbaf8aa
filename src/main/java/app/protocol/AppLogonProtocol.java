/*
 * Singleton logon request tagged with CMD_APP_LOGON. Callers set appUser and appPassword first,
 * and resetBody then checks their fixed sizes and lays them end to end as the body. On any
 * mismatch it logs and returns false, leaving bodyBytes as it was.
 */
package app.protocol;

import app.common.ProtocolCommands;
import app.net.connect.Protocol;
import vendor.sdk.client.intercom.log.Logger;

import java.nio.ByteBuffer;

public class AppLogonProtocol extends Protocol {

    public byte[] appUser;
    public byte[] appPassword;

    private AppLogonProtocol() {
        super();
        sessionId = ProtocolCommands.CMD_APP_LOGON;
    }

    public static synchronized AppLogonProtocol getInstance() {
        return AppLogonProtocolHolder.INSTANCE;
    }

    @Override
    public boolean resetBody() {
        if (appUser == null || appUser.length != 20) {
            Logger.error("AppLogonProtocol", "field 'appUser' invalid.");
            return false;
        }

        if (appPassword == null || appPassword.length != 32) {
            Logger.error("AppLogonProtocol", "field 'appPwd' invalid.");
            return false;
        }

        // 20 user bytes plus 32 password bytes fill the 52-byte buffer exactly, so its backing
        // array is the whole body.
        ByteBuffer buf = ByteBuffer.allocate(52);
        buf.put(appUser);
        buf.put(appPassword);
        bodyBytes = buf.array();

        return true;
    }

    private static class AppLogonProtocolHolder {

        public static final AppLogonProtocol INSTANCE = new AppLogonProtocol();
    }
}
