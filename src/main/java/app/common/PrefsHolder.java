/*
 * Holds one process-wide SharedPreferences in a public static field, null until some code assigns
 * it.
 */
package app.common;

import android.content.SharedPreferences;

public class PrefsHolder {

    public static SharedPreferences preferences;
}
