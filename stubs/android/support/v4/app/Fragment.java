/*
 * Stand-in for the old support library's Fragment (android.support.v4.app, an AAR only): holds its
 * arguments and the view that it makes for the container it is added to.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

	/** Thrown when a fragment cannot be re-created while its activity restores its state. */
	public static class InstantiationException extends RuntimeException {
	}

	private Bundle arguments;
	int containerId;
	View view;

	public void setArguments(Bundle args) {
		arguments = args;
	}

	public final Bundle getArguments() {
		return arguments;
	}

	/** Makes the fragment's view; a fragment without a view returns null. */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
