/*
 * Stand-in for the ad SDK's wall handler provider (com.nativex.msdk, not in the tree): puts the
 * wall's entry view (the app's own "wall_entry" view, else a plain button) into the container,
 * shows it once loaded, and starts the wall screen with the params as extras.
 */
package com.nativex.msdk.appwall.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nativex.msdk.shell.MVActivity;

import java.util.Map;

public class HandlerProvider {

	private View entry;
	private Map<String, Object> params;

	public void insetView(ViewGroup container, View entryView, Map<String, Object> params) {
		this.params = params;
		if (container == null) {
			return;
		}
		Object custom = params.get("wall_entry");
		entry = custom instanceof View ? (View) custom : entryView;
		if (entry == null) {
			Button button = new Button(container.getContext());
			button.setText("Wall");
			entry = button;
		}
		entry.setVisibility(View.GONE);
		container.addView(entry);
	}

	public void load() {
		if (entry != null) {
			entry.setVisibility(View.VISIBLE);
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startShuffleOrAppwall(v.getContext(), params);
				}
			});
		}
	}

	public void release() {
		if (entry != null && entry.getParent() != null) {
			((ViewGroup) entry.getParent()).removeView(entry);
		}
		entry = null;
	}

	public void startShuffleOrAppwall(Context context, Map<String, Object> params) {
		Intent intent = new Intent(context, MVActivity.class);
		for (Map.Entry<String, Object> e : params.entrySet()) {
			Object value = e.getValue();
			if (value instanceof String) {
				intent.putExtra(e.getKey(), (String) value);
			} else if (value instanceof Integer) {
				intent.putExtra(e.getKey(), (Integer) value);
			} else if (value instanceof Boolean) {
				intent.putExtra(e.getKey(), (Boolean) value);
			}
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
