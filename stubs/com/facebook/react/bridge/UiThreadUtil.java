/* Stand-in for React Native's bridge UiThreadUtil: checks for the main (UI) thread. */
package com.facebook.react.bridge;

import android.os.Looper;

public class UiThreadUtil {

  public static boolean isOnUiThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  public static void assertOnUiThread() {
    if (!isOnUiThread()) {
      throw new IllegalStateException("Expected to run on UI thread!");
    }
  }
}
