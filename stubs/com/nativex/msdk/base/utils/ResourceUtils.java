/*
 * Stand-in for the ad SDK's resource lookup (com.nativex.msdk, not in the tree): finds the app's
 * resources by name.
 */
package com.nativex.msdk.base.utils;

import android.content.Context;

public class ResourceUtils {

	private final Context context;

	private ResourceUtils(Context context) {
		this.context = context;
	}

	public static ResourceUtils getInstance(Context context) {
		return new ResourceUtils(context.getApplicationContext());
	}

	public int getLayoutId(String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public int getId(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
