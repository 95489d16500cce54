/*
 * Stand-in for the ad SDK's image loader (com.nativex.msdk, not in the tree): takes an image from the
 * image cache or fetches and decodes it on a background thread, then calls the listener on the main
 * thread.
 */
package com.nativex.msdk.base.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.nativex.msdk.base.common.net.TrackingReporter;
import com.nativex.msdk.base.image.cache.ImageCache;

public class ImageLoader {

	private final ImageCache cache;
	private final Handler main = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		cache = ImageCache.getInstance(context);
	}

	public static ImageLoader getInstance(Context context) {
		return new ImageLoader(context);
	}

	public void load(final String url, final ImageLoaderListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = cache.get(url);
				String error = null;
				try {
					if (bitmap == null) {
						byte[] data = TrackingReporter.fetch(url);
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						if (bitmap != null) {
							cache.put(url, bitmap);
						}
					}
				} catch (Exception e) {
					error = e.getMessage();
				}
				final Bitmap loaded = bitmap;
				final String failure = bitmap == null && error == null ? "not an image" : error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							listener.onSuccessLoad(loaded, url);
						} else {
							listener.onFailedLoad(url, failure);
						}
					}
				});
			}
		}).start();
	}
}
