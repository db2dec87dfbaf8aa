package app.text;

import app.intercom.call.CallManager;
import vendor.sdk.client.intercom.log.Logger;

/**
 * Static helpers for building strings and wrapping throwables.
 */
public class TextBuilders {

    /**
     * A null argument is appended as the text "null", so concat(null, "x") gives "nullx".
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
     * Mutates b0 and sb1, then returns a new builder that holds only s2.
     */
    public static StringBuilder appendField(StringBuilder b0, String s0, StringBuffer sb1,
            String s1, String s2) {
        b0.append(s0);
        sb1.append(b0.toString());
        sb1.append(s1);
        StringBuilder b2 = new StringBuilder();
        b2.append(s2);
        return b2;
    }

    /**
     * The returned error carries e as its cause.
     */
    public static Throwable wrapNoClassDef(Throwable e) {
        NoClassDefFoundError ncdfe = new NoClassDefFoundError();
        ncdfe.initCause(e);
        return ncdfe;
    }

    public static void concatAndLog(String prefix, Object value, String tag) {
        Logger.info(tag, prefix + value);
        CallManager.getInstance().stopTimerA();
    }
}
