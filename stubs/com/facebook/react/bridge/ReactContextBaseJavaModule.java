/* Stand-in for React Native's bridge ReactContextBaseJavaModule: a native module JavaScript finds by
 * getName(). */
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public ReactContextBaseJavaModule() {
    this(null);
  }

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  public abstract String getName();

  /**
   * Gives null after the no-argument constructor; React Native throws instead.
   */
  protected final ReactApplicationContext getReactApplicationContext() {
    return reactContext;
  }

  protected final Activity getCurrentActivity() {
    return reactContext.getCurrentActivity();
  }
}
