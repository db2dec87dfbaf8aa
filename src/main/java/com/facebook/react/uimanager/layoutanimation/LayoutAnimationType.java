/*
 * Lists the three layout animation types and maps each one to the lowercase key that
 * LayoutAnimationController looks up in the config map.
 */
package com.facebook.react.uimanager.layoutanimation;

/**
 * The layout animation types, each configured under its own key of the config map.
 */
public enum LayoutAnimationType {
  CREATE,
  UPDATE,
  DELETE;

  public static String toString(LayoutAnimationType type) {
    switch (type) {
      case CREATE:
        return "create";
      case UPDATE:
        return "update";
      case DELETE:
        return "delete";
      default:
        throw new IllegalArgumentException("Unsupported LayoutAnimationType: " + type);
    }
  }
}
