package com.aldaza;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.aldaza.intercom.IntercomListener;
import com.aldaza.wxapi.WeChatPackage;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.f_2;
import com.facebook.react.m;
import com.facebook.react.o;
import com.facebook.react.r;
import com.facebook.react.s;
import com.facebook.soloader.SoLoader;
import com.swmansion.reanimated.d_2;
import vendor.sdk.client.intercom.call.IntercomManager;

import java.util.List;

public class MainApplication extends Application implements m {
    private static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MainApplication instance;
    private IntercomListener intercomListener;

    public static MainApplication getInstance() {
        return instance;
    }

    private final r reactNativeHost =
        new r(this) {

            @Override
            protected String e() {
                return "index";
            }

            @Override
            protected List<s> g() {
              // The list from f_2 is extended in place with WeChatPackage.
              List<s> packageList = new f_2(this).a();
              packageList.add(new WeChatPackage());
              return packageList;
            }

            @Override
            public boolean k() {
                return false;
            }

            @Override
            protected JSIModulePackage d() {
              return new d_2();
            }

        };

    @Override
    public r a() {
        return reactNativeHost;
    }

    private void initIntercomSdk() {
        IntercomManager.init(getApplicationContext(), "sdk-host.example");
        Log.i(TAG, "SDK Version: " + IntercomManager.getVersion());
        // The listener is kept in a field so the application holds a reference to it after
        // registration.
        intercomListener = new IntercomListener();
        IntercomManager.addListener(intercomListener);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the intercom SDK is initialized, because IntercomListener reads
        // getInstance when it handles events.
        instance = this;
        // SoLoader is initialized before the SDK setup and before the React host is used.
        SoLoader.g(this, false);
        initIntercomSdk();
        initDebugTools(this, a().h());
    }

    private static void initDebugTools(Context context, o reactInstanceManager) {
        // Intentionally empty.
    }
}
