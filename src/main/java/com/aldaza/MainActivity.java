package com.aldaza;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.zoontek.rnbootsplash.RNBootSplash;

public class MainActivity extends ReactActivity {

    /**
     * Returns the name of the main component registered from JavaScript.
     */
    @Override
    protected String getMainComponentName() {
        return "client_app";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // This runs only after super.onCreate and passes the bootsplash drawable together with this
      // activity.
      RNBootSplash.init(R.drawable.bootsplash, MainActivity.this); // 启动页
    }

}
