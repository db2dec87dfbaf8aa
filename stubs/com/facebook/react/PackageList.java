/* Stand-in for React Native's package list: the packages linked into the app. None are linked
 * in this build, so the list starts empty and the app adds its own. */
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {

  public PackageList(ReactNativeHost host) {
  }

  public List<ReactPackage> getPackages() {
    // Empty here; React Native's generated list includes at least MainReactPackage.
    return new ArrayList<ReactPackage>();
  }
}
