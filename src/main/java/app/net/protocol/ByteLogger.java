/*
 * Logs a label, the array length and the bytes as space-separated hex at verbose level.
 */
package app.net.protocol;

import vendor.sdk.client.intercom.log.Logger;

public class ByteLogger {
    public static void logBytes(String TAG, String label, byte[] bytes) {
        Logger.verbose(TAG, label + "(" + bytes.length + ") " + ByteUtils.toHexStringWithSeparator(bytes, ' '));
    }
}
