/*
 * Mirrors a bitmap taken with the front camera, but only on a device that reports exactly one
 * camera and the front-camera feature. The two named methods call the general one with a fixed
 * orientation.
 */
package com.gi.androidutilities.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

public class BitmapManager {
    
	/**
	 * Landscape: horizontal mirror through a scale of (-1, 1).
	 */
	public static Bitmap flipBitmapLandscapeRecibeFromCameraFront(final Context context, Bitmap actualBitmap) {
		return flipBitmapRecibeFromCameraFront(context, actualBitmap, Configuration.ORIENTATION_LANDSCAPE);
	}

	public static Bitmap flipBitmapPortraitRecibeFromCameraFront(final Context context, Bitmap actualBitmap) {
		return flipBitmapRecibeFromCameraFront(context, actualBitmap, Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * Camera.getNumberOfCameras needs API level 9, hence the annotation.
	 */
	@TargetApi(9)
	public static Bitmap flipBitmapRecibeFromCameraFront(final Context context, Bitmap actualBitmap, final int orientation) {
		
		// On devices with no flip the same bitmap object comes back untouched.
		Bitmap result = actualBitmap; 
		
		int numCameras = Camera.getNumberOfCameras();
		if ((numCameras == 1)) {
			PackageManager pm = context.getPackageManager();
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
				Matrix matrix = new Matrix();
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					matrix.setScale(-1, 1);
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Any orientation other than landscape or portrait keeps the scale at 1, so no
					// mirror is applied.
					matrix.setScale(1, -1);
				}
				matrix.postTranslate(0, actualBitmap.getHeight());

				result = Bitmap.createBitmap(actualBitmap, 0, 0,
						actualBitmap.getWidth(), actualBitmap.getHeight(), matrix, true);
				// The input is recycled once a copy exists, so callers must use only the returned
				// bitmap afterwards.
				actualBitmap.recycle();
			}
		}

		return result;
	}
	

}
