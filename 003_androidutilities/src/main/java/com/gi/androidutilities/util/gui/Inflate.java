/*
 * Inflates a layout resource through the context's LayoutInflater service, using the given parent
 * only for layout parameters and never attaching the new view to it.
 */
package com.gi.androidutilities.util.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Inflate {

	public static final View inflate(Context context, int layout,
			ViewGroup viewFather) {

		View viewInflated = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewInflated = inflater.inflate(layout, viewFather, false);

		return viewInflated;
	}


}
