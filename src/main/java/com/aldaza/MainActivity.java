package com.aldaza;

import android.os.Bundle;

import com.facebook.react.j;
import com.zoontek.rnbootsplash.b_2;

public class MainActivity extends j {

    /**
     * Returns the name of the main component registered from JavaScript.
     */
    @Override
    protected String i0() {
        return "client_app";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // This runs only after super.onCreate and passes the bootsplash drawable together with this
      // activity.
      b_2.a(R.drawable.bootsplash, MainActivity.this); // 启动页
    }

}
