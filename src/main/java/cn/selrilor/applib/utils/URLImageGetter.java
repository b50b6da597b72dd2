/*
 * Acts as an Html.ImageGetter that gives back a placeholder drawable at once and swaps in the real
 * image once it downloads. getDrawable() creates a URLDrawable that shows a default image at
 * 100x100, then asks ImageLoader for the URL. On success the bitmap is scaled by zoomDrawable(),
 * and onFinishLoaded() puts it inside the same URLDrawable, resizes it and makes the TextView
 * taller. ImageGetterAsyncTask is a second way to fetch an image by opening the URL stream
 * directly.
 */
package cn.selrilor.applib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.BitmapDisplayConfig;
import cn.selrilor.applib.bitmap.ImageLoadCallBack;
import cn.selrilor.applib.bitmap.ImageLoader;

import java.net.URL;

/**
 * 
 * @ClassName: URLImageGetter
 * @Description: Load Url Html Images
 *               TextView tv_item.setText(Html.fromHtml(html, imgGetter, null));
 */
public class URLImageGetter implements Html.ImageGetter {
	/**
	 * Used to load the placeholder resource and to get the ImageLoader instance.
	 */
	Context context;
	/**
	 * 设置图片的父容器(就是图文混排的TextView)
	 */
	TextView textView;

	public URLImageGetter(Context context, TextView textView) {
		super();
		this.context = context;
		this.textView = textView;
	}

	/*
	 * source为内容html的图片url地址
	 */
	@Override
	public Drawable getDrawable(String source) {
		// Html keeps this object in its image span, so later swapping its inner drawable changes
		// what the span paints.
		URLDrawable urlDrawable = new URLDrawable(context);
		// 获取网络图片
		downloadImage(urlDrawable, source);

		// This is returned before the download ends, so the text is first laid out around the
		// 100x100 placeholder.
		return urlDrawable;
	}

	/***
	 * 图片加载完毕后
	 * 
	 * @param urlDrawable
	 * @param result
	 */
	private void onFinishLoaded(URLDrawable urlDrawable, Drawable result) {
		if (result != null) {
			// draw() paints the inner drawable, so this assignment alone switches what appears.
			urlDrawable.drawable = result;
			// Bounds take the size zoomDrawable has already set on the image.
			urlDrawable.setBounds(result.getBounds());
			// Repaints so the new image shows in place of the placeholder.
			textView.invalidate();
			// Grows the TextView by the drawn image height plus 50dp. It is not shrunk back if the
			// text is set again.
			textView.setHeight(textView.getHeight() + result.getBounds().height()
					+ DisplayUtils.dp2Px(50));
			// Turns off ellipsizing on the TextView.
			textView.setEllipsize(null);

			// Repaints once more one second later.
			textView.postDelayed(new Runnable() {
				@Override
				public void run() {
					textView.invalidate();
				}
			}, 1000);
		}
	}

	/**
	 * A wrapper whose own bounds set the space taken in the text, while draw() hands off to
	 * whatever inner drawable is current.
	 */
	class URLDrawable extends BitmapDrawable {
		protected Drawable drawable;

		public URLDrawable(Context context) {
			// The placeholder and the wrapper share the same 100x100 bounds until a real image
			// arrives.
			Rect bounds = new Rect(0, 0, 100, 100);
			this.setBounds(bounds);
			drawable = context.getResources().getDrawable(RP.getDrawableDefaultImg(context));

			drawable.setBounds(bounds);

		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}

	/**
	 * 自动缩放图片到控件的宽度
	 * 
	 * @param drawable
	 */
	private void zoomDrawable(Drawable drawable) {
		// The scaling math is done in int before the result becomes a double. Example: view 500 px
		// wide, image 1000x600 gives 600*500/1000 = 300, so bounds are 500x300; 601*500/1000 also
		// gives 300.
		if (textView.getWidth() > 0 && drawable.getIntrinsicWidth() > textView.getWidth()) {
			double tempWidth = drawable.getIntrinsicHeight() * textView.getWidth()
					/ drawable.getIntrinsicWidth();
			drawable.setBounds(0, 0, textView.getWidth(), (int) tempWidth);
		} else {// 图片宽度小于textview不放大
			// Images narrower than the view are never enlarged; before the view has a width, the
			// image keeps its own size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
	}

	/** 用于异步加载网路图片 **/
	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		URLDrawable urlDrawable;

		public ImageGetterAsyncTask(URLDrawable d) {
			this.urlDrawable = d;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
		}

		@Override
		protected Drawable doInBackground(String... params) {
			// params[0] is the image URL passed to execute().
			return fetchDrawable(params[0]);
		}

		public Drawable fetchDrawable(String urlString) {
			Drawable drawable;
			try {
				URL url = new URL(urlString);
				// Any failure to open or decode the stream is printed and returns null.
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Scales the image to the view width before returning it.
			zoomDrawable(drawable);
			return drawable;
		}
	}

	private void downloadImage(final URLDrawable urlDrawable, String url) {
		// Downloads through the shared ImageLoader; on failure nothing changes and the placeholder
		// stays.
		ImageLoader.getInstance(context).download(context, url, new ImageLoadCallBack() {

			@Override
			public void loadFailed(ImageView imageView, Drawable drawable) {

			}

			@Override
			public void loadCompleted(Bitmap bitmap, String url) {
				// A null bitmap also leaves the placeholder in place.
				if (bitmap != null) {
					Drawable drawable = new BitmapDrawable(bitmap);
					zoomDrawable(drawable);
					onFinishLoaded(urlDrawable, drawable);
				}
			}

			@Override
			public void loadCompleted(ImageView imageView, Drawable drawable, BitmapDisplayConfig config) {

			}
		});
	}
}
