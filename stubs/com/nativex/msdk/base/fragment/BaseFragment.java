/*
 * Stand-in for the ad SDK's base fragment (com.nativex.msdk, not in the tree): a support fragment
 * that never blocks key events.
 */
package com.nativex.msdk.base.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public boolean isKeyEventBlocked() {
		return false;
	}
}
