/*
 * Builds and hands out one shared image helper that wraps a BitmapManager, and also creates
 * short-lived managers for per-call defaults, round images and plain downloads. The constructor
 * gives the shared manager the drawable "hucn_image_default_bg" as both its loading and failure
 * image, plus a BitmapGlobalConfig rooted at the app cache dir. Per-call managers reuse that
 * config object or its disk cache path. Every entry point passes the URL through getRealUrl first,
 * so relative server paths work everywhere.
 */
package cn.selrilor.applib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.view.RoundImageView;

/**
 * 下载图片工具类
 *
 */
public class ImageLoader {

	private static ImageLoader instance;
	private BitmapManager manager;
	private BitmapGlobalConfig config;

	private ImageLoader(Context cxt) {
		manager = new BitmapManager(cxt);
		int resid = AppHelper.getResources(cxt, "hucn_image_default_bg", "drawable");
		manager.configDefaultLoadingImage(resid);
		manager.configDefaultLoadFailedImage(resid);
		config = new BitmapGlobalConfig(cxt, cxt.getCacheDir().getAbsolutePath());
		manager.configGlobalConfig(config);
	}

	/**
	 * 初始化
	 * @param cxt
	 */
	public static void Init(Context cxt) {
		// Always replaces any existing instance, unlike getInstance, which creates one only when
		// none exists yet.
		instance = new ImageLoader(cxt);
	}

	/**
	 * 获取当前图片下载实例
	 * @param cxt
	 * @return
	 */
	public static ImageLoader getInstance(Context cxt) {
		if (instance == null) {
			instance = new ImageLoader(cxt);
		}
		return instance;

	}

	/**
	 * 设置保存路径
	 * @param path
	 */
	public void setSavePath(String path) {
		// The same config object is held by the shared manager and by managers built in
		// getBitmapManager and the four-argument display, so the new path reaches all of them.
		config.setDiskCachePath(path);
	}

	/**
	 * 展示网络图片	
	 * @param imageView
	 * @param url
	 */
	public void display(ImageView imageView, String url) {
		manager.display(imageView, getRealUrl(url));
	}

	public BitmapManager getBitmapManager(Context cxt, int defaultLoading) {
		BitmapManager mn = new BitmapManager(cxt);
		mn.configDefaultLoadFailedImage(defaultLoading);
		mn.configDefaultLoadingImage(defaultLoading);
		mn.configGlobalConfig(config);
		return mn;
	}

	public void display(Context cxt, ImageView imageView, String url, int defaultLoading) {
		BitmapManager mn = new BitmapManager(cxt);
		mn.configDefaultLoadFailedImage(defaultLoading);
		mn.configDefaultLoadingImage(defaultLoading);
		mn.configGlobalConfig(config);
		mn.display(imageView, getRealUrl(url));
	}

	/**
	 * Changes the shared save path before displaying, so the path stays in effect for later calls
	 * too.
	 */
	public void display(ImageView imageView, String url, String savePath) {
		setSavePath(savePath);
		manager.display(imageView, getRealUrl(url));
	}

	public void loadRoundImage(Context cxt, RoundImageView imageView, String url) {
		// Built from the current disk cache path rather than the shared config. Its callback
		// converts the loaded drawable to a Bitmap and sets it on the view directly.
		BitmapManager m = new BitmapManager(cxt, config.getDiskCachePath());
		m.configDefaultImageLoadCallBack(new ImageLoadCallBack() {

			@Override
			public void loadFailed(ImageView imageView, Drawable failDrawable) {
			}

			@Override
			public void loadCompleted(Bitmap bitmap, String imageUrl) {
			}

			@Override
			public void loadCompleted(ImageView imageView, Drawable bitmap, BitmapDisplayConfig config) {
				imageView.setImageBitmap(BitmapUtils.drawableToBitmap(bitmap));
			}
		});
		m.display(imageView, getRealUrl(url));
	}

	public void download(Context cxt, String url, ImageLoadCallBack callBack) {
		BitmapManager m = new BitmapManager(cxt, config.getDiskCachePath());
		m.configDefaultImageLoadCallBack(callBack);
		m.download(getRealUrl(url));
	}

	/**
	 * Prefixes URLs.SERVER to non-empty values that do not start with "http" (this also covers
	 * "https"), dropping one leading slash first: "/img/a.png" becomes URLs.SERVER + "img/a.png".
	 * Null, empty and absolute URLs come back unchanged.
	 */
	public static String getRealUrl(String url) {
		if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
			if (url.startsWith("/")) {
				url = url.substring(1);
			}
			url = URLs.SERVER + url;
		}
		return url;
	}
}
