/* Stand-in for SoLoader: sets up native library loading. This build ships no native libraries, so
 * init only notes where the app's native libraries would be looked up. */
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

public class SoLoader {

  public static void init(Context context, boolean nativeExopackage) {
    Log.d("SoLoader", "init: " + context.getApplicationInfo().nativeLibraryDir);
  }
}
