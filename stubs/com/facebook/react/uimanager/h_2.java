/* Stand-in for React Native's uimanager h_2: the unchecked exception of an illegal view operation. */
package com.facebook.react.uimanager;

public class h_2 extends RuntimeException {
}
