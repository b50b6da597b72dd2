package cn.selrilor.applib.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 加载图片的回调接口
 * 
 */
public interface ImageLoadCallBack {
	/**
	 * Called when an image has been loaded for an ImageView
	 * 
	 * @param imageView
	 * @param bitmap
	 * @param config
	 *            current display config
	 */
	public void loadCompleted(ImageView imageView, Drawable bitmap, BitmapDisplayConfig config);

	/**
	 * Bitmap-only variant that receives the loaded URL instead of a target view.
	 */
	public void loadCompleted(Bitmap bitmap, String imageUrl);

	public void loadFailed(ImageView imageView, Drawable failDrawable);
}
