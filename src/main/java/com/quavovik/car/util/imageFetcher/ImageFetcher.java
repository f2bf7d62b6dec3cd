package com.quavovik.car.util.imageFetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread into ImageViews, scaled down to about imageSize pixels, with
 * a small in-memory cache shared by all instances.
 */
public class ImageFetcher {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 16, 8 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// KB to match the capacity unit; a bitmap under 1 KB counts as 0.
			return bitmap.getByteCount() / 1024;
		}
	};
	/**
	 * At most three downloads run at once; later requests wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The url each view is waiting for, so a recycled row never shows an older image. */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private final Context context;
	private final int imageSize;

	public ImageFetcher(Context context, int imageSize) {
		this.context = context.getApplicationContext();
		this.imageSize = imageSize;
	}

	/** Shows the image of url in the view once it is loaded; the view is left as is on failure. */
	public void loadImage(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		// The size is part of the key, so one url loaded at two sizes is cached twice.
		final String key = url + "#" + imageSize;
		Bitmap cached = cache.get(key);
		synchronized (pending) {
			// Recorded on a cache hit too, so a slower download still running for this view's
			// older url is dropped when it finishes.
			pending.put(imageView, url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, since both the download and the decode block.
				final Bitmap bitmap = decode(downloadBitmap(context, url), imageSize);
				if (bitmap == null) {
					return;
				}
				// Cached before the view check, so a result the view no longer wants still serves
				// later requests.
				cache.put(key, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							// Only the url most recently requested for this view is shown.
							if (!url.equals(pending.get(imageView))) {
								return;
							}
							pending.remove(imageView);
						}
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/**
	 * Blocking: downloads url into a file in the cache directory and returns it, or null on
	 * failure.
	 */
	public static File downloadBitmap(Context context, String url) {
		File dir = new File(context.getCacheDir(), "images");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		// The thread id is in the temp name, so two pool threads fetching the same url never write
		// the same temp file.
		File temp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// The rename publishes a complete file in one step; if it fails, the target is deleted
			// and the rename tried once more.
			if (!temp.renameTo(file)) {
				file.delete();
				if (!temp.renameTo(file)) {
					return null;
				}
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// After a successful rename there is nothing left to delete; otherwise this removes a
			// partial download.
			temp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes the file, subsampled so neither side is much larger than size. */
	private static Bitmap decode(File file, int size) {
		if (file == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the dimensions; no pixels are allocated.
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		if (size > 0) {
			// Doubles the sample while both sides at the next step would still be at least size.
			// Example: 2000x1500 with size 300 gives sample 4, decoded as 500x375.
			while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
				sample *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
