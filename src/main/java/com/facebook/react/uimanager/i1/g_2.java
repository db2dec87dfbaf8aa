package com.facebook.react.uimanager.i1;

/**
 * The layout animation types, each configured under its own key of the config map.
 */
public enum g_2 {
  CREATE,
  UPDATE,
  DELETE;

  public static String a(g_2 type) {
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
