/*
 * Hands React Native the app's native bridge modules. WxpayModule and AlipayModule are built on
 * the React context, and LeeLnCallModule is built without one. Each createNativeModules call
 * builds fresh instances, so no module object is shared between two calls.
 */
package com.aldaza.wxapi;

import com.aldaza.alipay.AlipayModule;
import com.aldaza.module.LeeLnCallModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's payment and intercom bridge modules.
 */
public class WeChatPackage implements ReactPackage {

    @Override
    public List<ReactContextBaseJavaModule> createNativeModules(ReactApplicationContext reactContext) {
        List<ReactContextBaseJavaModule> modules = new ArrayList<>();
        modules.add(new WxpayModule(reactContext));
        modules.add(new AlipayModule(reactContext));
        modules.add(new LeeLnCallModule());
        return modules;
    }
}
