/*
 * Stand-in for the ad SDK's embeddable wall view (com.nativex.msdk, not in the tree): a plain
 * placeholder that keeps its params Bundle and names its unit. It has no campaigns, back button or
 * loading of its own, so the listeners it is given are never called.
 */
package com.nativex.msdk.appwallex.expand;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nativex.msdk.out.AppWallTrackingListener;
import com.nativex.msdk.out.MvWallHandler;

public class WallView extends FrameLayout {

	private final TextView title;
	private Bundle paramsIntent;

	public WallView(Context context, AppWallTrackingListener trackingListener) {
		super(context);
		title = new TextView(context);
		addView(title);
	}

	public void setParamsIntent(Bundle params) {
		paramsIntent = params;
		refresh();
	}

	public Bundle getParamsIntent() {
		return paramsIntent;
	}

	public void refresh() {
		title.setText(paramsIntent == null ? "" : "wall " + paramsIntent.getString("unit_id"));
	}

	public void destory() {
		removeAllViews();
	}

	public void setmWallViewClickListener(MvWallHandler.WallViewBackClickListener listener) {
	}

	public void setAppWallViewCampaignClickListener(MvWallHandler.AppWallViewCampaignClickListener listener) {
	}

	public void setAppWallViewNoMoreDateListener(MvWallHandler.AppWallViewNoMoreDateListener listener) {
	}

	public void setAppWallViewLoadingEndListener(MvWallHandler.AppWallViewLoadingEndListener listener) {
	}
}
