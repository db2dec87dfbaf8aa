/* Stand-in for react-native-reanimated's JSI module package. */
package com.swmansion.reanimated;

import com.facebook.react.bridge.JSIModulePackage;

/**
 * Empty, unlike Reanimated's class, whose getJSIModules installs Reanimated into the JavaScript
 * runtime.
 */
public class ReanimatedJSIModulePackage implements JSIModulePackage {
}
