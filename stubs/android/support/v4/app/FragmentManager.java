/*
 * Stand-in for the old support library's FragmentManager (android.support.v4.app, an AAR only):
 * keeps the activity's fragments and puts their views into the containers they are added to.
 */
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Unlike the support library, which applies commits later through the whole fragment lifecycle,
 * this stub adds each view at once, calling only onCreateView.
 */
public class FragmentManager {

	private final FragmentActivity activity;
	private final List<Fragment> added = new ArrayList<Fragment>();

	FragmentManager(FragmentActivity activity) {
		this.activity = activity;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	void add(int containerId, Fragment fragment) {
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		if (container == null) {
			throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId));
		}
		fragment.containerId = containerId;
		fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
		if (fragment.view != null) {
			container.addView(fragment.view);
		}
		added.add(fragment);
	}

	void replace(int containerId, Fragment fragment) {
		for (Iterator<Fragment> it = added.iterator(); it.hasNext();) {
			Fragment old = it.next();
			if (old.containerId == containerId) {
				it.remove();
				View view = old.view;
				if (view != null && view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
			}
		}
		add(containerId, fragment);
	}
}
