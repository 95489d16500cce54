/*
 * Stand-in for the ad SDK's image cache (com.nativex.msdk, not in the tree): one in-memory cache of
 * bitmaps by URL.
 */
package com.nativex.msdk.base.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

	private static final ImageCache INSTANCE = new ImageCache();
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(32);

	public static ImageCache getInstance(Context context) {
		return INSTANCE;
	}

	public Bitmap get(String url) {
		return url == null ? null : memory.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		memory.put(url, bitmap);
	}

	public void clear() {
		memory.evictAll();
	}
}
