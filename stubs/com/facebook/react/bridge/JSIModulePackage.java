/* Stand-in for React Native's bridge JSIModulePackage: a package of JSI modules the host names. */
package com.facebook.react.bridge;

public interface JSIModulePackage {
}
