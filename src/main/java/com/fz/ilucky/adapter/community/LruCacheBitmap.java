package com.fz.ilucky.adapter.community;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of large images, up to an eighth of the heap, keyed by the image URL's MD5.
 */
public class LruCacheBitmap {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public static Bitmap getBitmapFromMemCache(String key) {
		return cache.get(key);
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null && cache.get(key) == null) {
			cache.put(key, bitmap);
		}
	}
}
