/* Stand-in for androidx.fragment's FragmentTransaction: add(containerId, fragment), and commit,
 * which adds the fragments in the order given. */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

  private final FragmentManager manager;
  private final List<Integer> containerIds = new ArrayList<>();
  private final List<Fragment> fragments = new ArrayList<>();

  FragmentTransaction(FragmentManager manager) {
    this.manager = manager;
  }

  public FragmentTransaction add(int containerViewId, Fragment fragment) {
    containerIds.add(containerViewId);
    fragments.add(fragment);
    return this;
  }

  /**
   * Adds at once on the calling thread; androidx's commit only schedules the adds on the main
   * thread.
   */
  public void commit() {
    for (int i = 0; i < fragments.size(); i++) {
      manager.addFragment(containerIds.get(i), fragments.get(i));
    }
  }
}
