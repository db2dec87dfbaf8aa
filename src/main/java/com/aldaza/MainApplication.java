/*
 * Wires up the app process: it stores a static reference to itself, configures the React Native
 * host and starts the intercom SDK. The host names the JS entry module, adds WeChatPackage to the
 * autolinked native packages and supplies the Reanimated JSI package. onCreate sets the static
 * instance, loads native libraries, then initializes the SDK and registers one IntercomListener.
 * Because the instance is set before the listener is registered, callbacks can use getInstance as
 * a Context.
 */
package com.aldaza;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.aldaza.intercom.IntercomListener;
import com.aldaza.wxapi.WeChatPackage;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.swmansion.reanimated.ReanimatedJSIModulePackage;
import vendor.sdk.client.intercom.call.IntercomManager;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null until the Application's onCreate has run.
     */
    private static MainApplication instance;
    private IntercomListener intercomListener;

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Built once per Application, so getReactNativeHost and onCreate's getReactInstanceManager
     * call work on this same host object.
     */
    private final ReactNativeHost reactNativeHost =
        new ReactNativeHost(this) {

            @Override
            protected String getJSMainModuleName() {
                return "index";
            }

            @Override
            protected List<ReactPackage> getPackages() {
              // The list from PackageList is extended in place with WeChatPackage.
              List<ReactPackage> packageList = new PackageList(this).getPackages();
              // Appended after every autolinked package in the list PackageList returns.
              packageList.add(new WeChatPackage());
              return packageList;
            }

            @Override
            public boolean getUseDeveloperSupport() {
                // Returning false turns off React Native developer support, so the host runs the
                // bundled JS.
                return false;
            }

            @Override
            protected JSIModulePackage getJSIModulePackage() {
              return new ReanimatedJSIModulePackage();
            }

        };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    private void initIntercomSdk() {
        // The SDK must be initialized before getVersion or addListener are called below.
        IntercomManager.init(getApplicationContext(), "sdk-host.example");
        Log.i(TAG, "SDK Version: " + IntercomManager.getVersion());
        intercomListener = new IntercomListener();
        // The field keeps a reference to the registered listener for the life of the application.
        IntercomManager.addListener(intercomListener);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initIntercomSdk so a listener callback never finds a null instance.
        instance = this;
        // Native libraries are loaded before the SDK and React setup; the false argument disables
        // native exopackage mode.
        SoLoader.init(this, false);
        initIntercomSdk();
        initDebugTools(this, getReactNativeHost().getReactInstanceManager());
    }

    private static void initDebugTools(Context context, ReactInstanceManager reactInstanceManager) {
        // Intentionally empty.
    }
}
