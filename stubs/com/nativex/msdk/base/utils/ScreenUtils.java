/*
 * Stand-in for the ad SDK's screen helpers (com.nativex.msdk, not in the tree): unit conversions
 * from the display metrics.
 */
package com.nativex.msdk.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (sp * metrics.scaledDensity + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
