/*
 * Holds the two placeholder resource ids that a BitmapManager shows while an image loads and when
 * it fails.
 */
package cn.selrilor.applib.bitmap;

/**
 * 单个BitmapManager的显示配置：加载中和加载失败时显示的图片资源
 */
public class BitmapDisplayConfig {

	int loadingImage;// 加载中图片资源id，0为不设
	int loadFailedImage;// 加载失败图片资源id，0为不设
}
