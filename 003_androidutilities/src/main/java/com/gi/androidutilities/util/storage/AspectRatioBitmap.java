package com.gi.androidutilities.util.storage;

import android.graphics.Bitmap;

/**
 * A bitmap fitted to an area keeping its aspect ratio, and the offset that centres it there.
 */
public class AspectRatioBitmap {

	public int x;
	public int y;
	public Bitmap bitmap;
}
