/*
 * Invokes a native module method as the JavaScript bridge would, and reports every outcome as a
 * text line. call resolves Module.method through the ReactInstanceManager and reflection. It then
 * converts each JSON argument to its parameter type with convert (and toMap for objects,
 * recursively) before invoking. A trailing Promise parameter gets a PrintingPromise, so for such
 * methods the result line comes whenever the module settles it, not when call returns.
 */
package com.aldaza.start;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.ReactInstanceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Plays the JavaScript bundle's part: calls a registered native module's @ReactMethod as
 * NativeModules.Module.method(args) would, and prints what comes back through out.
 */
public final class JsCalls {

  private JsCalls() {
  }

  /**
   * Calls moduleDotMethod (e.g. "Wxpay.pay") with the arguments of the JSON array jsonArgsArray. When
   * the method's last parameter is a Promise, one is passed whose settling prints
   * "Module.method resolved <value>" or "Module.method rejected <error>" (once, possibly later and
   * from another thread). A method without a promise prints "Module.method returned" when it
   * returns; an exception it throws prints "Module.method threw <exception>".
   */
  public static void call(ReactInstanceManager manager, String moduleDotMethod, String jsonArgsArray,
      Consumer<String> out) {
    // Splits at the first dot: "Wxpay.pay" gives module Wxpay and method pay, while "A.b.c" looks
    // for a method named "b.c".
    int dot = moduleDotMethod.indexOf('.');
    if (dot < 0) {
      out.accept(moduleDotMethod + ": expected Module.method");
      return;
    }
    String moduleName = moduleDotMethod.substring(0, dot);
    String methodName = moduleDotMethod.substring(dot + 1);
    ReactContextBaseJavaModule module = manager.getNativeModule(moduleName);
    if (module == null) {
      out.accept(moduleDotMethod + ": no native module " + moduleName);
      return;
    }
    Method method = null;
    // getMethods sees only public methods, inherited ones included; a public method of that name
    // without @ReactMethod is passed over.
    for (Method candidate : module.getClass().getMethods()) {
      if (candidate.getName().equals(methodName)
          && candidate.isAnnotationPresent(ReactMethod.class)) {
        method = candidate;
      }
    }
    if (method == null) {
      out.accept(moduleDotMethod + ": no @ReactMethod " + methodName + " in " + moduleName);
      return;
    }
    Class<?>[] types = method.getParameterTypes();
    // Only a last parameter of exact type Promise counts: pay(ReadableMap, Promise) has two types,
    // so jsCount is 1 and the JSON must hold one element.
    boolean withPromise = types.length > 0 && types[types.length - 1] == Promise.class;
    int jsCount = withPromise ? types.length - 1 : types.length;
    Object[] args = new Object[types.length];
    try {
      // Null or blank argument text reads as [], so a method with no JavaScript arguments needs
      // none written.
      JSONArray json = new JSONArray(
          jsonArgsArray == null || jsonArgsArray.trim().isEmpty() ? "[]" : jsonArgsArray);
      // No defaults or extras: "[1, 2]" for a one-argument method prints "takes 1 argument(s), got
      // 2" and invokes nothing.
      if (json.length() != jsCount) {
        out.accept(moduleDotMethod + ": takes " + jsCount + " argument(s), got " + json.length());
        return;
      }
      for (int i = 0; i < jsCount; i++) {
        args[i] = convert(json.get(i), types[i]);
      }
    } catch (JSONException | RuntimeException e) {
      out.accept(moduleDotMethod + ": bad arguments " + jsonArgsArray + ": " + e);
      return;
    }
    if (withPromise) {
      args[types.length - 1] = new PrintingPromise(moduleDotMethod, out);
    }
    try {
      method.invoke(module, args);
      // With a promise nothing is printed here; if the method never resolves or rejects it, no
      // outcome line appears at all.
      if (!withPromise) {
        out.accept(moduleDotMethod + " returned");
      }
    } catch (InvocationTargetException e) {
      // getCause unwraps the reflection wrapper, so the line names the module's own exception.
      out.accept(moduleDotMethod + " threw " + e.getCause());
    } catch (IllegalAccessException e) {
      out.accept(moduleDotMethod + ": " + e);
    }
  }

  /**
   * JSON null gives null for every type; any other value must already be of the kind the matching
   * cast expects.
   */
  private static Object convert(Object value, Class<?> type) throws JSONException {
    if (value == JSONObject.NULL) {
      return null;
    }
    if (type == String.class) {
      // String.valueOf takes any JSON value, so 5 becomes "5" and an object becomes its JSON text.
      return String.valueOf(value);
    }
    if (type == int.class || type == Integer.class) {
      // intValue truncates: 2.9 gives 2, and 3000000000 (a Long) wraps to -1294967296.
      return ((Number) value).intValue();
    }
    if (type == double.class || type == Double.class) {
      return ((Number) value).doubleValue();
    }
    if (type == boolean.class || type == Boolean.class) {
      return (Boolean) value;
    }
    if (type == ReadableMap.class) {
      return toMap((JSONObject) value);
    }
    // Any other parameter type, such as Callback or an array type, fails the call as bad
    // arguments.
    throw new IllegalArgumentException("unsupported parameter type " + type.getName());
  }

  /**
   * Copies a JSON object key by key into a WritableMap, recursing into nested objects; a JSON
   * array value anywhere throws IllegalArgumentException.
   */
  private static WritableMap toMap(JSONObject object) throws JSONException {
    WritableMap map = Arguments.createMap();
    Iterator<String> keys = object.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = object.get(key);
      if (value == JSONObject.NULL) {
        map.putNull(key);
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof Number) {
        map.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof String) {
        map.putString(key, (String) value);
      } else if (value instanceof JSONObject) {
        map.putMap(key, toMap((JSONObject) value));
      } else {
        throw new IllegalArgumentException("unsupported value for " + key + ": " + value);
      }
    }
    return map;
  }

  /** A JavaScript promise: settles once and prints how. */
  private static final class PrintingPromise implements Promise {

    private final String call;
    private final Consumer<String> out;
    /**
     * compareAndSet lets only the first resolve or reject print, even when two threads race; later
     * calls are dropped silently.
     */
    private final AtomicBoolean settled = new AtomicBoolean();

    PrintingPromise(String call, Consumer<String> out) {
      this.call = call;
      this.out = out;
    }

    @Override
    public void resolve(Object value) {
      if (settled.compareAndSet(false, true)) {
        out.accept(call + " resolved " + value);
      }
    }

    @Override
    public void reject(Throwable throwable) {
      if (settled.compareAndSet(false, true)) {
        out.accept(call + " rejected " + throwable);
      }
    }
  }
}
