/* Stand-in for React Native's package list (f_2): the packages linked into the app. None are linked
 * in this build, so the list starts empty and the app adds its own. */
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class f_2 {

  public f_2(r host) {
  }

  public List<s> a() {
    return new ArrayList<s>();
  }
}
