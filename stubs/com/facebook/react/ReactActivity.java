/* Stand-in for React Native's ReactActivity: shows a root view naming the main component and
 * makes itself the React context's current activity while in front. */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends Activity {

  /** Name of the main component registered from JavaScript. */
  protected abstract String getMainComponentName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView rootView = new TextView(this);
    rootView.setText(getMainComponentName());
    setContentView(rootView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext().setCurrentActivity(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Never null here; in React Native getCurrentReactContext is null until the context is made.
    ReactApplicationContext reactContext = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    if (reactContext.getCurrentActivity() == this) {
      reactContext.setCurrentActivity(null);
    }
  }
}
