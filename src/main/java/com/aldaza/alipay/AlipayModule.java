/*
 * Exposes Alipay payment to React Native JavaScript under the name "Alipay". pay runs the Alipay
 * SDK's PayTask.payV2 with the order string on a new thread. It then copies every key and value of
 * the returned map into a WritableMap and resolves the promise with it.
 */
package com.aldaza.alipay;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

public class AlipayModule extends ReactContextBaseJavaModule {

    public AlipayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Alipay";
    }

    @ReactMethod
    public void pay(final String orderInfo, final Promise promise) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                PayTask alipay = new PayTask(getCurrentActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    map.putString(entry.getKey(), entry.getValue());
                }
                promise.resolve(map);
            }
        };
        // payV2 hands back its result only when the payment flow ends, so it runs on a thread of
        // its own and the promise is resolved from that thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
