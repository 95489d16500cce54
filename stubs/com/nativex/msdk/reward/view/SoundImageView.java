/*
 * Stand-in for the ad SDK's sound switch (com.nativex.msdk, not in the tree): an ImageView whose
 * plain placeholder is green with sound on and grey with sound off.
 */
package com.nativex.msdk.reward.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SoundImageView extends ImageView {

	private boolean soundOn;

	public SoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSoundStatus(true);
	}

	public void setSoundStatus(boolean on) {
		soundOn = on;
		setImageDrawable(new ColorDrawable(on ? 0xFF43A047 : 0xFF9E9E9E));
	}

	public boolean getStatus() {
		return soundOn;
	}
}
