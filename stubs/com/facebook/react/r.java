/* Stand-in for React Native's ReactNativeHost (r): makes the instance manager from the app's packages
 * on first use. */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JSIModulePackage;

import java.util.List;

public abstract class r {

  private final Application application;
  private o instanceManager;

  protected r(Application application) {
    this.application = application;
  }

  /** Name of the JavaScript bundle's main module. */
  protected abstract String e();

  protected abstract List<s> g();

  /** Whether developer support is on. */
  public abstract boolean k();

  protected abstract JSIModulePackage d();

  public o h() {
    if (instanceManager == null) {
      instanceManager = new o(application, g());
    }
    return instanceManager;
  }
}
