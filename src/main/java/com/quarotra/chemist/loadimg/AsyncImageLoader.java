/*
 * Returns a cached image at once while its soft reference still holds it. Otherwise it returns
 * null, downloads the image on a new thread, caches only a successful result, and hands the result
 * to the callback on the activity's UI thread; that result is null on failure. The calling thread
 * and the download threads share the cache map, so each access to it is synchronized on the map.
 */
package com.quarotra.chemist.loadimg;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载图片：已缓存的图片直接返回，否则在后台线程下载，完成后在UI线程回调。
 * 下载失败时回调得到null，调用者保留默认图片。
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the garbage collector reclaim images under memory pressure. A cleared
	 * entry counts as a miss and is downloaded again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public Drawable loadDrawable(final Activity activity, final String imageUrl,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		// Null means the callback will deliver the image later. Each call made for a URL before
		// its image is cached starts its own download.
		return null;
	}

	/** 下载图片，失败返回null */
	private static Drawable loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second connect and read timeouts bound each download; a timeout is caught below
			// and gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
