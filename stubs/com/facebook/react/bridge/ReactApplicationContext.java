/* Stand-in for React Native's bridge ReactApplicationContext: the application context the native
 * modules share, and the activity currently in front. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {

  /**
   * A strong reference here; React Native's context holds the activity weakly.
   */
  private volatile Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
}
