/*
 * Static helpers for the bitmap cache: choosing a cache directory, computing a bitmap's byte size
 * and measuring free disk space.
 */
package cn.selrilor.applib.bitmap.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class BitmapCommonUtils {

	public static String getDiskCacheDir(Context context, String uniqueName) {
		String cachePath = null;
		// Uses the external storage root when it is mounted, otherwise the app's internal cache
		// dir, then appends uniqueName.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return cachePath + File.separator + uniqueName;
	}

	public static int getBitmapSize(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		return bitmap.getRowBytes() * bitmap.getHeight();

	}

	public static long getAvailableSpace(File path) {
		try {
			final StatFs stats = new StatFs(path.getPath());
			// Both factors are widened to long before multiplying, so large volumes do not
			// overflow int. -1 means the stats could not be read.
			return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
