/*
 * Shows short messages either as a platform Toast or as a view added straight to the
 * WindowManager. The static handler removes that view later. showMessage(Context, String, View,
 * int, LayoutParams) stores the WindowManager in a static field before it posts message 101
 * carrying the view; the handler then uses that same field to detach the view. A second call with
 * a view that is still attached cancels its pending removal and restarts the delay instead of
 * adding it again.
 */
package cn.selrilor.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	static WindowManager.LayoutParams mParams;
	static WindowManager mWindowManager;

	/**
	 * The handler receives message 101 with the view in obj once the display time ends.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View v = (View) msg.obj;
			// A view that has no parent is already detached, so it is skipped.
			if (v != null && v.getParent() != null) {
				mWindowManager.removeView(v);
			}
		}
	};

	/**
	 * 带动画弹出提示信息
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showAnimationToast(Activity context, String msg) {
		View view = context.getLayoutInflater().inflate(RP.getLayoutLoginToast(context), null);

		TextView tv = (TextView) view.findViewById(RP.getIdLoginToastMsg(context));
		tv.setText(msg);
		// Slides the text up from 200 px below its place over 200 ms; fillAfter keeps it at the
		// final position.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 200, 0);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		tv.startAnimation(animation);
		// Passes a null message so the inflated layout is shown as is, for 3000 ms.
		showMessage(context, null, view, 3000, mParams);
	}

	/**
	 * 弹出提示信息
	 * 
	 * @param context
	 * @param view
	 * @param time
	 * @param p
	 */
	public static void showAnimationToast(Activity context, View view, int time,
			WindowManager.LayoutParams p) {
		showMessage(context, null, view, time, p);
	}

	/**
	 * 显示提示
	 * 
	 * @param act
	 *            上下文环境
	 * @param msg
	 *            消息
	 */
	public static void showMessage(Context act, String msg) {
		// Uses the platform Toast with LENGTH_SHORT, not the WindowManager path.
		Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示提示
	 * 
	 * @param act
	 *            上下文环境
	 * @param msg
	 *            消息id
	 */
	public static void showMessage(Context act, int msg) {
		// Here msg is a string resource id that Toast resolves.
		Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, View view) {
		// Shows the caller's view for 3000 ms with the shared static params.
		showMessage(context, null, view, 3000, mParams);
	}

	/**
	 * 弹出提示信息
	 * 
	 * @param context
	 * @param msg
	 * @param params
	 *            LayoutParams 为null 则从位于底部
	 */
	public static void showMessage(Context context, String msg, View v,
			int length, WindowManager.LayoutParams params) {

		// With no text and no view there is nothing to show, so the call returns quietly.
		if (TextUtils.isEmpty(msg) && v == null) {
			return;
		}

		// Uses the application context; the field must be set before any removal message runs, and
		// it is assigned here before one is posted.
		mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		View view = null;

		if (v != null) {
			view = v;
		} else {
			TextView tv = new TextView(context);
			tv.setTextColor(context.getResources().getColor(android.R.color.white));
			tv.setBackgroundResource(RP.getDrawableToastBg(context));
			// The 10dp padding is turned into pixels on all four sides of the generated TextView.
			int p = DisplayUtils.dp2Px(10);
			tv.setPadding(p, p, p, p);
			tv.setText(msg + "");
			view = tv;
		}

		if (view.getParent() == null) {
			// Default layout: a semi-transparent window at the bottom, sized to its content.
			if (params == null) {
				params = new WindowManager.LayoutParams();

				params.gravity = Gravity.BOTTOM;
				params.alpha = 0.85f;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.width = WindowManager.LayoutParams.WRAP_CONTENT;
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				params.flags = 2008;
				params.format = PixelFormat.TRANSLUCENT;
				params.windowAnimations = 0;
			}
			if (view instanceof TextView) {
				// This writes into the params object it is given, so a caller's LayoutParams keep
				// this margin afterwards. Generated text is lifted 20% off the bottom edge, and a
				// custom view sits at 0.
				params.verticalMargin = 0.2f;
			} else {
				params.verticalMargin = 0.0f;
			}

			// Adds the view on its own as a window, outside any Activity layout.
			mWindowManager.addView(view, params);
			// length is the display time in milliseconds before removal.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(101, view), length);
		} else {
			// The view is already attached, so its pending removal is cancelled and the countdown
			// restarts, which keeps it on screen longer.
			mHandler.removeMessages(101, view);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(101, view), length);
		}
	}
}
