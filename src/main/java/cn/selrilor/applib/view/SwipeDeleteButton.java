/*
 * Draws a red delete-button bitmap, revealed from its right edge in proportion to progress out of
 * max, to animate a swipe-to-delete. The view always measures to the bitmap's own size.
 */
package cn.selrilor.applib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.selrilor.applib.utils.RP;

/**
 * 删除按钮动画
 */
public class SwipeDeleteButton extends View {
	private Bitmap bitmap;
	private int progress = 0;
	/**
	 * By default, a full reveal takes 10 progress steps.
	 */
	private int max = 10;
	private int height;
	private int width;
	public SwipeDeleteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmap = BitmapFactory
				.decodeResource(getResources(), RP.drawable(context, "hucn_red_del_btn"));
		height = bitmap.getHeight();
		width = bitmap.getWidth();
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate lets progress be set from a thread other than the UI thread.
		postInvalidate();
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		// A progress of zero draws nothing.
		if (progress != 0) {
			// Example: width 100, max 10, progress 3 gives a left edge of 100 - 30 = 70, so the
			// bitmap's right 30 px are drawn in place; progress equal to max draws all of it.
			Rect dst = new Rect(width - progress*width/max, 0, width, height);
			Rect src = new Rect(width - progress*width/max,0, width, height);
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored.
		setMeasuredDimension(width, height);
	}
}
