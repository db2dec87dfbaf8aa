/* Stand-in for React Native's bridge ReadableMap: a map from JavaScript, kept in a LinkedHashMap. */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableMap {

  protected final Map<String, Object> values = new LinkedHashMap<String, Object>();

  public boolean hasKey(String name) {
    return values.containsKey(name);
  }

  public boolean isNull(String name) {
    // A missing key counts as null here; React Native throws NoSuchKeyException.
    return values.get(name) == null;
  }

  public boolean getBoolean(String name) {
    return (Boolean) values.get(name);
  }

  public int getInt(String name) {
    return ((Number) values.get(name)).intValue();
  }

  public double getDouble(String name) {
    return ((Number) values.get(name)).doubleValue();
  }

  public String getString(String name) {
    // A missing key gives null here, as in getMap; React Native throws NoSuchKeyException.
    return (String) values.get(name);
  }

  public ReadableMap getMap(String name) {
    return (ReadableMap) values.get(name);
  }

  /** Prints as JavaScript would show the object, e.g. {errCode: -2}. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      if (sb.length() > 1) {
        sb.append(", ");
      }
      sb.append(entry.getKey()).append(": ");
      Object value = entry.getValue();
      if (value instanceof String) {
        sb.append('"').append(value).append('"');
      } else {
        sb.append(value);
      }
    }
    return sb.append('}').toString();
  }
}
