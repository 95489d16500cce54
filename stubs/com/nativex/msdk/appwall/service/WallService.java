/*
 * Stand-in for the ad SDK's wall service (com.nativex.msdk, not in the tree): builds the wall
 * fragment for the params; its view is a plain placeholder naming the wall's type and unit.
 */
package com.nativex.msdk.appwall.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nativex.msdk.base.fragment.BaseFragment;

import java.util.Map;

public class WallService {

	public static BaseFragment getFragment(final Map<String, Object> params) {
		return new BaseFragment() {
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				TextView wall = new TextView(inflater.getContext());
				wall.setText(params.get("type") + " " + params.get("unit_id"));
				return wall;
			}
		};
	}
}
