/* Stand-in for React Native's ReactInstanceManager: makes the React context over the application
 * and keeps the native modules of every package by getName(). */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {

  private final ReactApplicationContext reactContext;
  private final Map<String, ReactContextBaseJavaModule> modules =
      new LinkedHashMap<String, ReactContextBaseJavaModule>();

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    reactContext = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      for (ReactContextBaseJavaModule module : reactPackage.createNativeModules(reactContext)) {
        // A later module with an existing name replaces the earlier here; React Native throws
        // unless the new module allows overriding.
        modules.put(module.getName(), module);
      }
    }
  }

  public ReactApplicationContext getCurrentReactContext() {
    return reactContext;
  }

  /** The module JavaScript reaches as NativeModules.<name>, or null. */
  public ReactContextBaseJavaModule getNativeModule(String name) {
    return modules.get(name);
  }
}
