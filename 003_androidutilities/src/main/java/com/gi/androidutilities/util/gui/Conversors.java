package com.gi.androidutilities.util.gui;

import android.content.Context;
import android.util.TypedValue;

public class Conversors {

	/**
	 * Converts density independent pixels to pixels with the screen density.
	 */
	public static int convertToPix(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
}
