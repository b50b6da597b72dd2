/*
 * Dialog with a rotating image and a message line, built in the constructor from the given theme
 * and a layout. A back key press first notifies an optional listener, then the standard Dialog key
 * handling runs.
 */
package cn.selrilor.applib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.applib.utils.RP;

public class LoadingDialog extends Dialog {
	private TextView tv_msg;
	private Context context = null;
	private OnKeyDownListener listener;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Inflated with no parent, so the root's layout params come from `setContentView`.
		View view = LayoutInflater.from(context).inflate(RP.layout(context, "hucn_loading_dialog"), null);
		ImageView img_loading = (ImageView) view.findViewById(RP.id(context, "hucn_img_loading"));
		tv_msg = (TextView) view.findViewById(RP.id(context, "hucn_tv_msg"));
		RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context,
				RP.anim(context, "hucn_refresh_rotate"));
		// `setAnimation` attaches the rotation to the image rather than starting it immediately.
		img_loading.setAnimation(rotateAnimation);
		setContentView(view);
	}

	public void setMsg(String msg) {
		if (tv_msg != null) {
			tv_msg.setText(msg);
		}
	}

	public void setMsg(int resId) {
		if (tv_msg != null) {
			// The resource ID is resolved against the context given at construction.
			tv_msg.setText(context.getString(resId));
		}
	}

	public void setKeyBackListener(OnKeyDownListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (listener != null)) {
			// The listener runs in addition to the default handling; the back key is not consumed
			// here.
			listener.onKeyBack(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface OnKeyDownListener {
		void onKeyBack(Dialog dialog);
	}
}
