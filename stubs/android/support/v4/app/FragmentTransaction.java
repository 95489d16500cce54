/*
 * Stand-in for the old support library's FragmentTransaction (android.support.v4.app, an AAR only):
 * collects add and replace operations and applies them to its fragment manager on commit.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

	private final FragmentManager manager;
	private final List<Object[]> ops = new ArrayList<Object[]>();

	FragmentTransaction(FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		ops.add(new Object[] { Boolean.FALSE, containerViewId, fragment });
		return this;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		ops.add(new Object[] { Boolean.TRUE, containerViewId, fragment });
		return this;
	}

	/** Applies the operations; returns -1, as no transaction is put on a back stack. */
	public int commit() {
		for (Object[] op : ops) {
			if ((Boolean) op[0]) {
				manager.replace((Integer) op[1], (Fragment) op[2]);
			} else {
				manager.add((Integer) op[1], (Fragment) op[2]);
			}
		}
		ops.clear();
		return -1;
	}
}
