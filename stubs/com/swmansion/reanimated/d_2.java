/* Stand-in for react-native-reanimated's JSI module package (d_2). */
package com.swmansion.reanimated;

import com.facebook.react.bridge.JSIModulePackage;

public class d_2 implements JSIModulePackage {
}
