/* Stand-in for androidx.fragment's FragmentActivity: an Activity that owns a fragment manager and
 * forwards its resume, pause and destroy to the fragments added to it. */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

  private final FragmentManager fragments = new FragmentManager(this);

  public FragmentManager getSupportFragmentManager() {
    return fragments;
  }

  @Override
  protected void onResume() {
    super.onResume();
    fragments.dispatchResume();
  }

  @Override
  protected void onPause() {
    fragments.dispatchPause();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    fragments.dispatchDestroy();
  }
}
