package com.aldaza.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;

import f.h.b.a.b.a_2;
import f.h.b.a.b.b_2;
import f.h.b.a.f.c_2;
import f.h.b.a.f.d_2;
import f.h.b.a.f.f_2;

/**
 * Receives result intents and passes each one to api.c, with this activity as the handler.
 */
public class WXPayEntryActivity extends Activity implements d_2 {

    private c_2 api;

    @Override
    public void a(a_2 req) {

    }

    @Override
    public void b(b_2 resp) {
        // only payment responses resolve the pending pay promise
        if (resp.b() == 5) {
            try {
                WritableMap map = Arguments.createMap();
                // errCode carries resp.a, and the promise is the one stored by WxpayModule.pay; a
                // process where pay was never called has none to resolve.
                map.putInt("errCode", resp.a);
                if (WxpayModule.promise != null)
                    WxpayModule.promise.resolve(map);
                finish();
            } catch (IllegalViewOperationException e) {
                WxpayModule.promise.reject(e);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = f_2.a(this, WxpayModule.APP_ID);
        api.c(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent when this instance is reused.
        setIntent(intent);
        api.c(intent, this);
    }
}
