/*
 * Shared server settings reached through ServerConfigHolder.INSTANCE. setHost falls back to the
 * default host for null or empty input, and WanConnection copies host only when it is constructed.
 */
package app.common;

import android.text.TextUtils;

/**
 * server config information
 */
public class ServerConfig {

    private ServerConfig() {

    }

    public String host = "intercom.server.example";
    public int retryLimit = 8;
    public int version = 1;

    public void setHost(String host) {
        this.host = TextUtils.isEmpty(host) ? "intercom.server.example" : host;
    }

    public static class ServerConfigHolder {

        public static final ServerConfig INSTANCE = new ServerConfig();
    }
}
