/*
 * Shows a message popup in a system alert window at the top of the screen, through
 * ToastUtil.showAnimationToast with a duration value of 5000. Tapping the popup runs the caller's
 * listener, hides the popup and opens HucnActivity on the message list module for the given uid.
 */
package cn.selrilor.applib.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.fragment.MessageListFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;

public class ToastView{
	private Activity context;
	private OnClickListener listener;
	private long uid;
	public interface OnClickListener{
		void onClick();
	}
	public ToastView(Activity context) {
		this.context = context;
	}
	public void show(String tip,long uid,OnClickListener listener){
		// Overwritten on every call; each popup keeps its own uid and listener.
		this.uid = uid;
		this.listener = listener;
		ToastUtil.showAnimationToast(context, initToastView(tip, uid, listener),5000, initParams());
	}
	
	/**
	 * 初始化参数
	 * @return
	 */
	private WindowManager.LayoutParams initParams(){
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP;
		params.alpha = 0.85f;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;

		// Uses a system overlay window type. FLAG_NOT_FOCUSABLE leaves key input with the window
		// below, and FLAG_WATCH_OUTSIDE_TOUCH reports touches outside the popup.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		params.format = PixelFormat.TRANSLUCENT;
		// Zero turns off the window animation, so only the slide animation below is seen.
		params.windowAnimations = 0;
		return params;
	}
	private View initToastView(String tip, final long uid, final OnClickListener listener){
		// Inflated without a parent because the view is added to its own window.
		final View  view = context.getLayoutInflater().inflate(RP.layout(context, "hucn_msg_pop_layout"), null);
		TextView tv = (TextView) view.findViewById(RP.id(context, "hucn_msg_tip_tv"));
		tv.setText(tip);
		// Slides the inner layout 100 px down over 300 ms; fillAfter keeps it at the end position.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 100);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		view.findViewById(RP.id(context, "hucn_msg_pop_layout")).startAnimation(animation);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is optional; the popup is hidden and the message list opened either
				// way.
				if(listener != null)
					listener.onClick();
				view.setVisibility(View.GONE);
				go(uid);
			
			}
		});
		return view;
	}
	private void go(long uid) {
		Intent intent = new Intent(context, HucnActivity.class);
		// NO_HISTORY keeps the launched activity out of the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("uid", uid);
		// The module extra selects the message list fragment by its tag.
		intent.putExtra("module", MessageListFragment.TAG);
		context.startActivity(intent);

	}


}
