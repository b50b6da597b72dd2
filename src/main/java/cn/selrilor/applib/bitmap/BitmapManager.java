/*
 * Shows url images in ImageViews and downloads them for a callback, trying three sources in order:
 * a process-wide LruCache, a file in the disk cache directory, then a download. display() shows a
 * hit in memory at once. Otherwise it records the url for the view in the shared pending map,
 * shows the loading image and runs loadBitmap on a shared three-thread pool. On the UI thread it
 * then shows the result only if the view still wants that url. Both the memory cache and pending
 * are static, so every manager shares them, while the display settings, callback and disk config
 * belong to each manager.
 */
package cn.selrilor.applib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import cn.selrilor.applib.bitmap.core.BitmapCommonUtils;
import cn.selrilor.applib.bitmap.core.CompatibleAsyncTask;
import cn.selrilor.applib.utils.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存 -> 磁盘缓存（文件名为FileNameGenerator(url)）-> SimpleDownloader下载，
 * 加载中和失败时显示默认图片。
 */
public class BitmapManager {

	/**
	 * Every display and download task from every manager shares these three threads, so at most
	 * three loads run at once.
	 */
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

	// 所有BitmapManager共用的内存缓存，占最大内存的1/8
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// The limit is maxMemory()/8, so a 64 MB heap gives 8,388,608. Each entry counts as
			// whatever getBitmapSize returns for it, and the least recently used entries are
			// evicted past the limit.
			return BitmapCommonUtils.getBitmapSize(value);
		}
	};

	// ImageView当前要显示的url，列表复用视图时旧任务的结果不再显示
	private static final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Context context;
	private BitmapGlobalConfig globalConfig;
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private ImageLoadCallBack callBack;
	/**
	 * Each manager has its own SimpleDownloader. loadBitmap writes through it into a temp file.
	 */
	private final Downloader downloader = new SimpleDownloader();

	public BitmapManager(Context context) {
		this(context, null);
	}

	public BitmapManager(Context context, String diskCachePath) {
		// Keeps the application context when there is one, so the manager holds no reference to
		// the passed Activity. It falls back to the given context otherwise.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		globalConfig = new BitmapGlobalConfig(context, diskCachePath);
	}

	public void configDefaultLoadingImage(int resId) {
		displayConfig.loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		displayConfig.loadFailedImage = resId;
	}

	/**
	 * A null config is ignored and the current one stays.
	 */
	public void configGlobalConfig(BitmapGlobalConfig config) {
		if (config != null) {
			globalConfig = config;
		}
	}

	/**
	 * 设置后由回调显示结果（loadCompleted/loadFailed），不再直接设到ImageView上
	 */
	public void configDefaultImageLoadCallBack(ImageLoadCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 把url的图片显示到imageView，加载中显示默认图片
	 */
	public void display(final ImageView imageView, final String url) {
		if (imageView == null) {
			return;
		}
		// An empty url also clears any pending url for the view, so an older task that finishes
		// later cannot replace the failure image.
		if (TextUtils.isEmpty(url)) {
			pending.remove(imageView);
			showFailed(imageView);
			return;
		}
		// A memory hit is shown at once on the calling thread. Removing the pending entry stops an
		// earlier task for this view from overwriting it.
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			pending.remove(imageView);
			showBitmap(imageView, cached);
			return;
		}
		// Recording the url before the task starts lets onPostExecute check that the view still
		// wants it. A later display() on the same view replaces the entry.
		pending.put(imageView, url);
		if (displayConfig.loadingImage > 0) {
			imageView.setImageResource(displayConfig.loadingImage);
		}
		new CompatibleAsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return loadBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Example: a recycled list row asks for A and then B. When A's task ends, pending
				// holds B, so A's bitmap is dropped, although it is still cached for later.
				if (!url.equals(pending.get(imageView))) {
					return;
				}
				pending.remove(imageView);
				if (bitmap != null) {
					showBitmap(imageView, bitmap);
				} else {
					showFailed(imageView);
				}
			}
		}.executeOnExecutor(EXECUTOR);
	}

	/**
	 * 只下载（并缓存），结果交给回调的loadCompleted(Bitmap, url)
	 */
	public void download(final String url) {
		new CompatibleAsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// An empty url skips loading and reports failure.
				return TextUtils.isEmpty(url) ? null : loadBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Without a callback the bitmap is only cached in memory and on disk, and nothing
				// is delivered.
				if (callBack == null) {
					return;
				}
				if (bitmap != null) {
					callBack.loadCompleted(bitmap, url);
				} else {
					// On failure the callback gets a null view and the failed-image drawable,
					// which is null when no failed image is set.
					callBack.loadFailed(null, getDrawable(displayConfig.loadFailedImage));
				}
			}
		}.executeOnExecutor(EXECUTOR);
	}

	/**
	 * Makes a new BitmapDrawable each time. With a callback set, the callback decides what to do
	 * and the view is left untouched.
	 */
	private void showBitmap(ImageView imageView, Bitmap bitmap) {
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		if (callBack != null) {
			callBack.loadCompleted(imageView, drawable, displayConfig);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * With no callback and no failed image, the view keeps what it showed, for example the loading
	 * image.
	 */
	private void showFailed(ImageView imageView) {
		if (callBack != null) {
			callBack.loadFailed(imageView, getDrawable(displayConfig.loadFailedImage));
		} else if (displayConfig.loadFailedImage > 0) {
			imageView.setImageResource(displayConfig.loadFailedImage);
		}
	}

	private Drawable getDrawable(int resId) {
		// Resource id 0, meaning unset, gives null without a resource lookup.
		return resId > 0 ? context.getResources().getDrawable(resId) : null;
	}

	/**
	 * 后台线程：内存 -> 磁盘文件 -> 下载到磁盘后解码；失败为null
	 */
	private Bitmap loadBitmap(String url) {
		// Checked again on the worker thread, because another task may have cached the same url
		// since display() looked.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		File dir = new File(globalConfig.getDiskCachePath());
		File file = new File(dir, new FileNameGenerator().generate(url));
		// A missing or zero-length file triggers a download. An existing non-empty file is decoded
		// directly.
		if (!file.isFile() || file.length() == 0) {
			if (!dir.exists() && !dir.mkdirs()) {
				return null;
			}
			File tmp = null;
			try {
				// The download goes into a temp file in the same directory and is renamed only on
				// success, so a half-written file never sits under the final name.
				tmp = File.createTempFile(file.getName(), ".tmp", dir);
				OutputStream out = new FileOutputStream(tmp);
				long result;
				try {
					result = downloader.downloadToStream(url, out);
				} finally {
					// The stream is closed in finally, so it is released even when the downloader
					// throws.
					out.close();
				}
				// A negative result, an empty temp file or a failed rename each count as failure
				// and remove the temp file.
				if (result < 0 || tmp.length() == 0 || !tmp.renameTo(file)) {
					tmp.delete();
					return null;
				}
			} catch (Exception e) {
				// Any exception, including one from createTempFile, removes the temp file if one
				// was made and returns null.
				if (tmp != null) {
					tmp.delete();
				}
				return null;
			}
		}
		// Only a bitmap that decodes goes into the memory cache.
		bitmap = decode(file.getAbsolutePath());
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		} else {
			file.delete();// 不是图片，下次重新下载
		}
		return bitmap;
	}

	/**
	 * 解码，大于屏幕的图片按2的倍数缩小
	 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height. A non-positive size means the file does
		// not decode as an image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Uses the larger screen side, so rotation does not change the sample size.
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		// Example: a 4000x3000 image on a 1920x1080 screen gives 4000 > 1920, then 4000/2 = 2000 >
		// 1920, then 4000/4 = 1000, so sample is 4.
		while (max > 0 && Math.max(options.outWidth, options.outHeight) / sample > max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
