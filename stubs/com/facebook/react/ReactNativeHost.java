/* Stand-in for React Native's ReactNativeHost: makes the instance manager from the app's packages
 * on first use. */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JSIModulePackage;

import java.util.List;

public abstract class ReactNativeHost {

  private final Application application;
  private ReactInstanceManager instanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  /** Name of the JavaScript bundle's main module. */
  protected abstract String getJSMainModuleName();

  protected abstract List<ReactPackage> getPackages();

  /** Whether developer support is on. */
  public abstract boolean getUseDeveloperSupport();

  /**
   * Abstract here; React Native's host returns null by default.
   */
  protected abstract JSIModulePackage getJSIModulePackage();

  public ReactInstanceManager getReactInstanceManager() {
    if (instanceManager == null) {
      instanceManager = new ReactInstanceManager(application, getPackages());
    }
    return instanceManager;
  }
}
