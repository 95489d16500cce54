/*
 * Stand-in for the ad SDK's rating star (com.nativex.msdk, not in the tree): a small square, amber
 * when filled and light grey when empty.
 */
package com.nativex.msdk.reward.view;

import android.content.Context;
import android.view.View;

public class StarLevelView extends View {

	public StarLevelView(Context context) {
		super(context);
		int size = (int) (16 * context.getResources().getDisplayMetrics().density);
		setMinimumWidth(size);
		setMinimumHeight(size);
	}

	public void setState(boolean filled) {
		setBackgroundColor(filled ? 0xFFFFB300 : 0xFFE0E0E0);
	}
}
