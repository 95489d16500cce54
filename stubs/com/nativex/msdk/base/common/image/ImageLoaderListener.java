/*
 * Stand-in for the ad SDK's image loader listener (com.nativex.msdk, not in the tree).
 */
package com.nativex.msdk.base.common.image;

import android.graphics.Bitmap;

public interface ImageLoaderListener {

	void onSuccessLoad(Bitmap bitmap, String imageUrl);

	void onFailedLoad(String imageUrl, String failMsg);
}
