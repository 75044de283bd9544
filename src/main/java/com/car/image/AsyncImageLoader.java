/*
 * Returns a cached picture at once when it has one. Otherwise it starts a thread that downloads
 * and decodes the picture, then posts to the main thread to cache it and call the callback. Cache
 * writes and callbacks therefore run only on the main looper.
 */
package com.car.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads pictures by URL on worker threads and keeps them in a soft cache of this loader.
 */
public class AsyncImageLoader {

	/**
	 * Keyed by URL. Soft references let the collector drop pictures under memory pressure; after
	 * that ref.get() is null and the next call fetches again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the main looper, so the posted work runs on the UI thread whichever thread called
	 * loadDrawable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the cached BitmapDrawable of imageUrl, or null; on a miss the picture is fetched and
	 * handed to callback on the main thread (not called when the fetch fails).
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0)
			return null;
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null)
			return ref.get();
		// Fetches in progress are not tracked, so two calls for the same URL before the first
		// finishes start two downloads, and the later one replaces the cache entry.
		new Thread() {
			public void run() {
				final Bitmap bm = loadBitmap(imageUrl);
				if (bm == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						// The view's resources give the drawable the screen's density.
						Drawable d = new BitmapDrawable(imageView.getResources(), bm);
						imageCache.put(imageUrl, new SoftReference<Drawable>(d));
						callback.imageLoaded(d, imageView, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * Returns null when the URL cannot be opened, when reading fails, or when decodeStream cannot
	 * decode the bytes; loadDrawable then skips the callback.
	 */
	private static Bitmap loadBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closed even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
