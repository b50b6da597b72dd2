/*
 * Shows a view in a full-screen PopupWindow anchored to the bottom. On show, a menu child slides
 * up and a background child fades in; on dismiss the motion reverses. `setView` must run before
 * `show` or `dismiss`, since it creates the window and schedules the animations to be built after
 * layout. `dismiss` only starts the out animations. The handler closes the window 5 ms after the
 * slide ends, then calls the IClick callback. `isShowing` is cleared by that handler, or by the
 * dismiss listener when an outside touch closes the window.
 */
package cn.selrilor.applib.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.RP;

public class PopupView {

	private PopupWindow window;
	private Context context;
	private LinearLayout container;
	private LinearLayout.LayoutParams params;
	private TranslateAnimation inAnimation, outAnimation;
	private AlphaAnimation inAlphaAnimation, outAlphaAnimation;
	private View view;
	private boolean isShowing;
	private IClick click;

	public PopupView(Context context) {
		this.context = context;
		container = new LinearLayout(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.BOTTOM;
	}

	public void setView(View v) {
		this.view = v;
		container.addView(view, params);
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		// Sized to the display in pixels. The context must be an Activity.
		window = new PopupWindow(container, display.getWidth(), display.getHeight());
		window.setBackgroundDrawable(new BitmapDrawable());
		// Not focusable, so key events keep going to the activity.
		window.setFocusable(false);
		window.setOutsideTouchable(true);
		// An outside touch closes the window itself, without the out animations.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isShowing = false;
			}
		});
		// The view's height is known only after layout, so the animations are built in a posted
		// runnable; show builds them itself if it comes first.
		view.post(new Runnable() {
			@Override
			public void run() {
				initAnimation(view.getHeight());
			}
		});
	}

	public void show(View v) {
		isShowing = true;
		window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		view.clearAnimation();
		// Covers a `show` that comes before the posted runnable has built the animations.
		if (inAnimation == null) {
			initAnimation(view.getHeight());
		}
		// A "hucn_pop_bg" child fades in. A "hucn_menu_layout" child slides in if present;
		// otherwise the whole view slides.
		if (view.findViewById(RP.id(context, "hucn_pop_bg")) != null) {
			view.findViewById(RP.id(context, "hucn_pop_bg")).startAnimation(inAlphaAnimation);
		}
		if (view.findViewById(RP.id(context, "hucn_menu_layout")) != null) {
			view.findViewById(RP.id(context, "hucn_menu_layout")).startAnimation(inAnimation);
		} else {
			view.startAnimation(inAnimation);
		}

	}

	private void initAnimation(int viewHeight) {
		// The height is 0 before layout, so the screen height is used to keep the slide starting
		// off screen.
		if (viewHeight == 0) {
			viewHeight = DisplayUtils.getScreenWH((Activity) context)[1];
		}
		inAlphaAnimation = new AlphaAnimation(0, 1);
		outAlphaAnimation = new AlphaAnimation(1, 0);

		// Slides from `viewHeight` below to the resting place. Example: a 600 px view starts 600
		// px lower.
		inAnimation = new TranslateAnimation(0, 0, viewHeight, 0);
		inAnimation.setDuration(200);
		inAlphaAnimation.setDuration(500);
		outAlphaAnimation.setDuration(200);
		// `fillAfter` keeps the faded and slid-out state until the window is dismissed.
		outAlphaAnimation.setFillAfter(true);
		outAnimation = new TranslateAnimation(0, 0, 0, viewHeight);
		outAnimation.setDuration(200);
		outAnimation.setFillAfter(true);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The window is closed from the handler 5 ms later, not inside this callback.
				handler.sendMessageDelayed(handler.obtainMessage(0), 5);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If an outside touch already closed the window, nothing happens and the callback does
			// not run.
			if (window != null && window.isShowing()) {
				isShowing = false;
				window.dismiss();
				if (click != null) {
					click.doSomeThing();
				}
			}
		}
	};

	/**
	 * `isShowing` stays true until the out slide finishes and the handler runs.
	 */
	public void dismiss() {
		view.clearAnimation();
		if (view.findViewById(RP.id(context, "hucn_pop_bg")) != null) {
			view.findViewById(RP.id(context, "hucn_pop_bg")).startAnimation(outAlphaAnimation);
		}
		if (view.findViewById(RP.id(context, "hucn_menu_layout")) != null) {
			view.findViewById(RP.id(context, "hucn_menu_layout")).startAnimation(outAnimation);
		} else {
			view.startAnimation(outAnimation);
		}
	}

	public void setClick(IClick click) {
		this.click = click;
	}

	/**
	 * Returns the tracked flag, not the PopupWindow's own state.
	 */
	public boolean isShowing() {
		return isShowing;
	}

	public interface IClick {
		void doSomeThing();
	}
}
