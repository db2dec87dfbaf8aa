/*
 * Lets JavaScript start an intercom call: intercomCall passes the local peer id and the target id
 * straight to IntercomManager.startCall and sends nothing back to the caller.
 */
package com.aldaza.module;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import vendor.sdk.client.intercom.call.IntercomManager;

public class LeeLnCallModule extends ReactContextBaseJavaModule {

    @Override
    public String getName() {
        // 这里是JavaScript调用此module的名字，即NativeModules.LeeLnCall调用原生。
        return "LeeLnCall";
    }

    @ReactMethod
    // @ReactMethod注解用于标记方法是一个react调用原生的方法。
    public void intercomCall(String localPeerId, String targetId) {
        IntercomManager.startCall(localPeerId, targetId);
    }
}
