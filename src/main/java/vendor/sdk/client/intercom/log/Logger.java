/*
 * Forwards SDK messages to android.util.Log, one level per method. Each message goes through
 * String.valueOf, so a null message is logged as the text "null" instead of being handed to Log as
 * null.
 */
package vendor.sdk.client.intercom.log;

import android.util.Log;

/**
 * SDK log facade over android.util.Log; log is the same level as info.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }
}
