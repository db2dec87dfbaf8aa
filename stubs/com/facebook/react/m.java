/* Stand-in for React Native's ReactApplication (m): an application that owns a React host. */
package com.facebook.react;

public interface m {

  r a();
}
