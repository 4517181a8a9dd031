package com.lorvobex.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.migu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the server's images into image views. A picture is fetched once with HttpURLConnection,
 * kept as a file under Constant.CACHE_PATH (named by the MD5 of its URL) and, when asked, kept
 * decoded in memory for lists that scroll. Loading runs on background threads and the result is
 * set on the UI thread, only if the view still waits for that same picture. A picture that cannot
 * be had shows the given default image, or R.drawable.thumb_default.
 */
public class ImageHelper {

	private static final int TIMEOUT_MS = 15000;

	/** Decoded pictures of lists, keyed by URL, size and rounding; sized in KB. */
	private static final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
		}
	};

	/** The picture each view waits for; a view given a new picture drops the old one. */
	private static final Map<ImageView, String> waiting = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/** Raised by clearImageCache, so loads started before it do not fill the cache again. */
	private static final AtomicInteger generation = new AtomicInteger();

	private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xb-image-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	private static Handler uiHandler;

	private static synchronized Handler getUiHandler() {
		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper());
		}
		return uiHandler;
	}

	/** The folder of the cached picture files. */
	private static File getCacheDir() {
		File dir = new File(Constant.CACHE_PATH, "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	static File getCacheFile(String url) {
		return new File(getCacheDir(), StringUtil.MD5(url));
	}

	/**
	 * Shows the picture at url in view; call on the UI thread.
	 *
	 * @param url         picture address; null or "" shows the default at once
	 * @param view        the view to fill
	 * @param defaultRes  drawable shown while loading and when the picture cannot be had; -1 (or
	 *                    any value that is not a resource id) shows nothing while loading and
	 *                    R.drawable.thumb_default on failure
	 * @param highQuality decode with full colour (ARGB_8888), for banners, covers and book icons;
	 *                    otherwise RGB_565, which takes half the memory
	 * @param keepInMemory keep the decoded picture in memory, for thumbnails of scrolling lists
	 * @param roundRadius corner radius in pixels of the shown picture; 0 keeps square corners
	 */
	public static void setImageWithCache(final String url, final ImageView view, final int defaultRes,
			final boolean highQuality, final boolean keepInMemory, final float roundRadius) {
		if (view == null) {
			return;
		}
		if (url == null || url.length() == 0) {
			waiting.remove(view);
			showFailed(view, defaultRes);
			return;
		}
		int[] size = getTargetSize(view);
		final int reqWidth = size[0];
		final int reqHeight = size[1];
		final String key = url + "|" + reqWidth + "x" + reqHeight + "|" + roundRadius + "|" + highQuality;
		waiting.put(view, key);

		Bitmap cached = memCache.get(key);
		if (cached != null && !cached.isRecycled()) {
			waiting.remove(view);
			view.setImageBitmap(cached);
			return;
		}

		if (isResource(defaultRes)) {
			try {
				view.setImageResource(defaultRes);
			} catch (Resources.NotFoundException e) {
				view.setImageDrawable(null);
			}
		} else {
			view.setImageDrawable(null);
		}

		final int gen = generation.get();
		loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					bm = loadBitmap(url, reqWidth, reqHeight,
							highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
					if (bm != null && roundRadius > 0) {
						Bitmap round = getRoundedCornerBitmap(bm, roundRadius, 0, false);
						if (round != null && round != bm) {
							bm.recycle();
							bm = round;
						}
					}
				} catch (OutOfMemoryError e) {
					memCache.evictAll();
					bm = null;
				}
				if (bm != null && keepInMemory && gen == generation.get()) {
					memCache.put(key, bm);
				}
				final Bitmap result = bm;
				getUiHandler().post(new Runnable() {
					@Override
					public void run() {
						// A view reused for another picture meanwhile is left alone.
						if (!key.equals(waiting.get(view))) {
							return;
						}
						waiting.remove(view);
						if (result != null) {
							view.setImageBitmap(result);
						} else {
							showFailed(view, defaultRes);
						}
					}
				});
			}
		});
	}

	/**
	 * The picture at url at full size and in full colour, from the cache file or the server; null
	 * when it cannot be had. Blocks on the network: call off the UI thread. The only caller
	 * (ShareData) passes no context, no rounding, no size, no options and cacheOnly false, so those
	 * parameters are not read.
	 */
	public static Bitmap getCacheBitmap(Context context, String url, float roundRadius, int maxSide,
			BitmapFactory.Options options, boolean cacheOnly) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			return loadBitmap(url, 0, 0, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Saves the picture at url as the thumbnail file Constant.THUMB_PATH + orid (the cover of a
	 * book on the shelf). Uses the cached copy when there is one. Blocks on the network: call off
	 * the UI thread.
	 *
	 * @return true when the file was written
	 */
	public static boolean img2File(String url, String orid) {
		return orid != null && orid.length() > 0 && img2File(url, new File(Constant.THUMB_PATH + orid));
	}

	/** Copies the picture at url (fetched into the cache first if need be) to target. */
	static boolean img2File(String url, File target) {
		File cached = url == null || url.length() == 0 ? null : fetchToCache(url);
		if (cached == null) {
			return false;
		}
		try {
			FileHelper.toFile(target, new FileInputStream(cached));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Forgets every cached picture: the decoded ones in memory and the cache files. Loads still
	 * running do not put their pictures back into memory.
	 */
	public static void clearImageCache() {
		generation.incrementAndGet();
		memCache.evictAll();
		File dir = new File(Constant.CACHE_PATH, "images");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * A copy of bm scaled to size and with rounded corners of the given radius (a radius of half
	 * the size makes a circle). With square the picture is first cut to its centred square and
	 * the result is size x size; otherwise it is scaled to size pixels wide, keeping its shape.
	 * A size of 0 or less keeps bm's size. Null when bm is unusable or memory runs out; bm itself
	 * is never recycled.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bm, float radius, int size, boolean square) {
		if (bm == null || bm.isRecycled() || bm.getWidth() <= 0 || bm.getHeight() <= 0) {
			return null;
		}
		int srcW = bm.getWidth();
		int srcH = bm.getHeight();
		int srcX = 0;
		int srcY = 0;
		if (square) {
			int side = Math.min(srcW, srcH);
			srcX = (srcW - side) / 2;
			srcY = (srcH - side) / 2;
			srcW = side;
			srcH = side;
		}
		int outW;
		int outH;
		if (size <= 0) {
			outW = srcW;
			outH = srcH;
		} else if (square) {
			outW = size;
			outH = size;
		} else {
			outW = size;
			outH = Math.max(1, Math.round((float) srcH * size / srcW));
		}
		try {
			Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			matrix.setTranslate(-srcX, -srcY);
			matrix.postScale((float) outW / srcW, (float) outH / srcH);
			shader.setLocalMatrix(matrix);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setShader(shader);
			canvas.drawRoundRect(new RectF(0, 0, outW, outH), radius, radius, paint);
			return out;
		} catch (OutOfMemoryError e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Resource ids have a package byte; -1, 0 and colours like Color.WHITE (also -1) do not count. */
	private static boolean isResource(int res) {
		return res != -1 && res != 0 && (res >>> 24) >= 0x01 && (res >>> 24) <= 0x7f;
	}

	private static void showFailed(ImageView view, int defaultRes) {
		int res = isResource(defaultRes) ? defaultRes : R.drawable.thumb_default;
		try {
			view.setImageResource(res);
		} catch (Resources.NotFoundException e) {
			view.setImageDrawable(null);
		}
	}

	/**
	 * The size to decode for a view: its measured or laid-out size, else half the screen width
	 * square.
	 */
	private static int[] getTargetSize(ImageView view) {
		int w = view.getWidth();
		int h = view.getHeight();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (w <= 0 && lp != null && lp.width > 0) {
			w = lp.width;
		}
		if (h <= 0 && lp != null && lp.height > 0) {
			h = lp.height;
		}
		int fallback = Math.max(1, Manager.getScreenWidth(view.getContext()) / 2);
		if (w <= 0) {
			w = h > 0 ? h : fallback;
		}
		if (h <= 0) {
			h = w;
		}
		return new int[] { w, h };
	}

	/** The cache file of url, fetched from the server first; null when it cannot be had. */
	private static File fetchToCache(String url) {
		File file = getCacheFile(url);
		if (file.isFile() && file.length() > 0) {
			return file;
		}
		// One download per file at a time; a second caller then finds the file.
		synchronized (file.getPath().intern()) {
			if (file.isFile() && file.length() > 0) {
				return file;
			}
			return download(url, file);
		}
	}

	private static File download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			FileHelper.toFile(file, in);
			return file.isFile() && file.length() > 0 ? file : null;
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			// a malformed address, for one
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes the picture of url, sampled down so that it is not much larger than reqWidth x
	 * reqHeight (0 for full size).
	 */
	private static Bitmap loadBitmap(String url, int reqWidth, int reqHeight, Bitmap.Config config) {
		File file = fetchToCache(url);
		if (file == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			// not a picture: drop it so the next try fetches again
			file.delete();
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, reqWidth, reqHeight);
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/** The largest power of two that keeps both sides at least the requested size. */
	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sample;
		}
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}
}
