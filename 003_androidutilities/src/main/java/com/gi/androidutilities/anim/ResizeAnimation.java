/*
 * Animates a view's layout width and height between two sizes by rewriting its LayoutParams on
 * every frame and requesting layout. The constructor records the direction of change for each
 * axis, adds a 500 ms start offset and sets linear interpolation. applyTransformation computes the
 * interpolated size, then clamps it so neither axis moves back past the last value applied.
 */
package com.gi.androidutilities.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.gi.androidutilities.util.log.LogUtility;

public class ResizeAnimation extends Animation {
	
	private float mFromHeight;
	private float mToHeight;
	private float mFromWidth;
	private float mToWidth;
	
	private float lastWidth;
	private float lastHeight;
	private boolean incrementWidth;
	private boolean incrementHeight;
	
	private View mView;

	public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight, long durationMillis) {
		mToHeight = toHeight;
		mToWidth = toWidth;
		mFromHeight = fromHeight;
		mFromWidth = fromWidth;
		mView = v;
		
		lastWidth = fromWidth;
		lastHeight = fromHeight;
		
		// Equal start and end sizes count as growing.
		incrementWidth = toWidth >= fromWidth;
		incrementHeight = toHeight >= fromHeight;
		
		setDuration(durationMillis);
		// Fijamos un retardo de 500 ms para que el efecto se vea mejor.
	    setStartOffset(500);
		setInterpolator(new LinearInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		
		LogUtility.d("ResizeAnimation",  "interpolado -> " + interpolatedTime);
		
		// Linear interpolation: from 100 to 200 at interpolatedTime 0.25 gives 125.
		float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
		float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
		
		// Con estos condicionales el resize animation resulta mas suave
		if (incrementWidth) {
			// While growing, a target below the last applied width does not shrink the view; it
			// still advances 1 px. For example, lastWidth 130 with a target of 125 gives 131.
			lastWidth = lastWidth > width ? (lastWidth + 1) : width;
		} else {
			// While shrinking, the rule is mirrored: the width steps down 1 px instead of growing
			// back.
			lastWidth = lastWidth < width ? (lastWidth - 1) : width;
		}
		
		if (incrementHeight) {
			lastHeight = lastHeight > height ? (lastHeight + 1) : height;
		} else {
			lastHeight = lastHeight < height ? (lastHeight - 1) : height;
		}

		LogUtility.d("ResizeAnimationWH",  "interpolado -> " + lastWidth + ":" + lastHeight);
		
		ViewGroup.LayoutParams p = mView.getLayoutParams();
		// Math.floor drops fractions, so 125.9 is applied as 125. The view must already have
		// layout params, or p is null.
		p.width = (int) Math.floor(lastWidth);
		p.height = (int) Math.floor(lastHeight);
		mView.requestLayout();
	}
}
