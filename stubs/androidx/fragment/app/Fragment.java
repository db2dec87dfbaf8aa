/* Stand-in for androidx.fragment's Fragment: the lifecycle methods its FragmentManager stand-in drives
 * (onCreateView, onViewCreated, onResume, onPause, onDestroy), its activity and its view. */
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

  FragmentActivity activity;
  View view;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return null;
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
  }

  /**
   * Here and in onPause and onDestroy, overrides need not call super; androidx throws
   * SuperNotCalledException if they don't.
   */
  public void onResume() {
  }

  public void onPause() {
  }

  public void onDestroy() {
  }

  public final FragmentActivity getActivity() {
    return activity;
  }

  public View getView() {
    return view;
  }
}
