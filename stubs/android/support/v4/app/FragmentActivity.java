/*
 * Stand-in for the old support library's FragmentActivity (android.support.v4.app, an AAR only):
 * an Activity with a fragment manager that calls onResumeFragments after it has resumed.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

	private final FragmentManager fragmentManager = new FragmentManager(this);

	public FragmentManager getSupportFragmentManager() {
		return fragmentManager;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		onResumeFragments();
	}

	/** Called once the activity and its fragments have resumed. */
	protected void onResumeFragments() {
	}
}
