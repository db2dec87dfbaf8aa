/* Stand-in for androidx.fragment's FragmentManager: adds a fragment's view into its container in the
 * activity, and drives the added fragments' resume, pause and destroy from the activity's. */
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

  private final FragmentActivity activity;
  private final List<Fragment> added = new ArrayList<>();
  private boolean resumed;

  FragmentManager(FragmentActivity activity) {
    this.activity = activity;
  }

  public FragmentTransaction beginTransaction() {
    return new FragmentTransaction(this);
  }

  void addFragment(int containerId, Fragment fragment) {
    fragment.activity = activity;
    // An unknown id gives a null container here, so a non-null view fails with
    // NullPointerException at addView; androidx throws IllegalArgumentException naming the id.
    ViewGroup container = (ViewGroup) activity.findViewById(containerId);
    View view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
    fragment.view = view;
    if (view != null) {
      container.addView(view);
      fragment.onViewCreated(view, null);
    }
    added.add(fragment);
    if (resumed) {
      fragment.onResume();
    }
  }

  void dispatchResume() {
    resumed = true;
    for (Fragment fragment : new ArrayList<>(added)) {
      fragment.onResume();
    }
  }

  void dispatchPause() {
    resumed = false;
    for (Fragment fragment : new ArrayList<>(added)) {
      fragment.onPause();
    }
  }

  void dispatchDestroy() {
    List<Fragment> destroyed = new ArrayList<>(added);
    added.clear();
    for (Fragment fragment : destroyed) {
      fragment.onDestroy();
    }
  }
}
