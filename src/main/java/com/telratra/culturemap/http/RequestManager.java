/*
 * Owns one lazily created Volley queue, with a disk cache in the app cache's volley folder, and an
 * in-memory image loader on top of it. Requests are tagged when added, so cancelAll can drop every
 * request with that tag.
 */
package com.telratra.culturemap.http;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.telratra.culturemap.CultureMapApplication;

import java.io.File;

/**
 * 应用唯一的Volley请求队列
 */
public class RequestManager {

	private static RequestQueue requestQueue;

	private static ImageLoader imageLoader;

	private static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			File cacheDir = new File(CultureMapApplication.getInstance().getCacheDir(), "volley");
			requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
			// Requests added to the queue are dispatched only once it has started; this happens
			// once, on first use.
			requestQueue.start();
		}
		return requestQueue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	public static void cancelAll(Object tag) {
		getRequestQueue().cancelAll(tag);
	}

	/**
	 * 列表中NetworkImageView使用的图片加载器，内存缓存最近的图片
	 */
	public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// The limit is in bytes because sizeOf returns each bitmap's byte count. A 1000x1000
			// ARGB_8888 bitmap takes 4,000,000 bytes, nearly the whole 4,194,304.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
			imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}
}
