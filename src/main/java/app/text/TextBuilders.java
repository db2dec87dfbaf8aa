/*
 * Small static helpers that join strings, start or chain string builders, wrap a throwable as the
 * cause of a NoClassDefFoundError, and log a value.
 */
package app.text;

import app.intercom.call.CallManager;
import vendor.sdk.client.intercom.log.Logger;

/**
 * Static helpers for building strings and wrapping throwables.
 */
public class TextBuilders {

    /**
     * A null argument is appended as the text "null".
     */
    public static String concat(String a, String b) {
        StringBuffer sb = new StringBuffer();
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static StringBuffer startBuffer(String first) {
        StringBuffer sb = new StringBuffer();
        sb.append(first);
        return sb;
    }

    public static StringBuilder startBuilder(String first) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        return sb;
    }

    /**
     * Mutates label and target, then returns a new builder that holds only nextLabel.
     */
    public static StringBuilder appendField(StringBuilder label, String value, StringBuffer target,
            String separator, String nextLabel) {
        label.append(value);
        target.append(label.toString());
        target.append(separator);
        StringBuilder next = new StringBuilder();
        next.append(nextLabel);
        return next;
    }

    /**
     * Returns the new error without throwing it; the caller decides whether to throw.
     */
    public static Throwable wrapNoClassDef(Throwable e) {
        NoClassDefFoundError ncdfe = new NoClassDefFoundError();
        ncdfe.initCause(e);
        return ncdfe;
    }

    public static void concatAndLog(String prefix, Object value, String tag) {
        // Besides logging prefix plus value, every call also calls stopTimerA on the CallManager
        // instance.
        Logger.info(tag, prefix + value);
        CallManager.getInstance().stopTimerA();
    }
}
