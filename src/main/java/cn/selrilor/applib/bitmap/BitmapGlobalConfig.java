/*
 * Holds the disk cache directory that BitmapManager reads on every disk lookup. One instance can
 * be handed to several managers, so changing its path redirects all of them on their next load.
 */
package cn.selrilor.applib.bitmap;

import android.content.Context;
import android.text.TextUtils;

import cn.selrilor.applib.bitmap.core.BitmapCommonUtils;

/**
 * 图片加载的全局配置：磁盘缓存目录（可被多个BitmapManager共用，改了即对它们都生效）
 */
public class BitmapGlobalConfig {

	private String diskCachePath;

	/**
	 * diskCachePath为空时用BitmapCommonUtils的默认缓存目录
	 */
	public BitmapGlobalConfig(Context context, String diskCachePath) {
		// A null or empty path falls back to a default directory from BitmapCommonUtils.
		// setDiskCachePath does not apply this fallback.
		this.diskCachePath = TextUtils.isEmpty(diskCachePath) ? BitmapCommonUtils.getDiskCacheDir(context, "hucn_images")
				: diskCachePath;
	}

	public String getDiskCachePath() {
		return diskCachePath;
	}

	public void setDiskCachePath(String diskCachePath) {
		this.diskCachePath = diskCachePath;
	}
}
