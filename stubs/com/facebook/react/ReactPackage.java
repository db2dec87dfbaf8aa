/* Stand-in for React Native's ReactPackage: a package that gives the native modules it holds. */
package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.List;

public interface ReactPackage {

  /**
   * The only method here; React Native's interface also asks for createViewManagers.
   */
  List<ReactContextBaseJavaModule> createNativeModules(ReactApplicationContext reactContext);
}
