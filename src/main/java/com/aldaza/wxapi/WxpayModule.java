/*
 * Exposes WeChat Pay to JavaScript under the name "Wxpay". The constructor creates the IWXAPI and
 * registers APP_ID, which WXPayEntryActivity also reads to build its own API. isSupported resolves
 * a map saying whether the WeChat app is installed. pay keeps its promise in the static field,
 * turns the order JSON into a PayReq and sends it. The promise is settled later by
 * WXPayEntryActivity.onResp when the payment result arrives, not by pay itself.
 */
package com.aldaza.wxapi;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxpayModule extends ReactContextBaseJavaModule {

    public static Promise promise;
    private IWXAPI api;
    public static String APP_ID = "YOUR_WECHAT_APP_ID";

    WxpayModule(ReactApplicationContext context) {
        super(context);
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
    }

    @Override
    public String getName() {
        return "Wxpay";
    }

    @ReactMethod
    public void isSupported(Promise promise) {
        boolean support = api.isWXAppInstalled();
        try {
            WritableMap map = Arguments.createMap();
            map.putBoolean("isSupported", support);
            promise.resolve(map);
        } catch (IllegalViewOperationException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void pay(String orderInfo, Promise promise) {
        Log.d("wxPay", orderInfo);
        // This sets the static field, so each new pay call replaces any promise an earlier call
        // left pending.
        this.promise = promise;
        String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;
        Log.e("WXPayEntryActivity", "支付参数：" + orderInfo);
        JSONObject result;
        try {
            result = new JSONObject(orderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON rejects this promise, and nothing is sent.
            promise.reject(e);
            return;
        }
        // optString does not throw on an absent key, so a missing field goes into the request as
        // an empty value instead of rejecting the promise.
        appId = result.optString("appid");
        sign = result.optString("sign");
        partnerId = result.optString("partnerid");
        prepayId = result.optString("prepayid");
        packageValue = result.optString("package");
        nonceStr = result.optString("noncestr");
        timeStamp = result.optString("timestamp");

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        // sendReq only hands the request to WeChat. The stored promise stays pending until the
        // entry activity receives the payment response.
        api.sendReq(request);
    }
}
