/* Stand-in for React Native's ReactActivity (j): shows a root view naming the main component and
 * makes itself the React context's current activity while in front. */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

public abstract class j extends Activity {

  /** Name of the main component registered from JavaScript. */
  protected abstract String i0();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView rootView = new TextView(this);
    rootView.setText(i0());
    setContentView(rootView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    ((m) getApplication()).a().h().getCurrentReactContext().setCurrentActivity(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ReactApplicationContext reactContext = ((m) getApplication()).a().h().getCurrentReactContext();
    if (reactContext.getCurrentActivity() == this) {
      reactContext.setCurrentActivity(null);
    }
  }
}
