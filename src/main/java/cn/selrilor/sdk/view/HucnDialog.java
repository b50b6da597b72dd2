/*
 * Builds a styled dialog whose title, body and up to two buttons come from one inflated layout.
 * Callers fill a Builder with texts, optional custom views and listeners, then call create().
 * create() inflates the layout, shows or hides each section according to what was set, and wires
 * each button to call its listener and then dismiss the dialog. The dialog itself adds one hook: a
 * listener that can take over key presses before the default Dialog handling runs.
 */
package cn.selrilor.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.applib.utils.RP;

/**
 * 自定义dialog
 */
public class HucnDialog extends Dialog{

	/**
	 * Null means default key handling; it is set through setOnKeyBackListener.
	 */
	public OnKeyBackListener listener;

	public HucnDialog(Context context, int theme) {
		super(context, theme);
	}

	public HucnDialog(Context context) {
		super(context);
	}

	/**
	 * 设置一个back事件监听
	 */
	public void setOnKeyBackListener(OnKeyBackListener listener) {
		this.listener = listener;
	}
	//监听back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When a listener is set, its result is returned for every key press, whatever keyCode is,
		// and super.onKeyDown is not called. The default Back-to-cancel handling therefore only
		// runs while no listener is set.
		if(listener != null){
			return listener.back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 类似于{@link OnKeyListener}只监听Back
	 */
	public interface OnKeyBackListener{
		/** @return 是否屏蔽原有事件处理*/
		boolean back();
	}

	/**
	 * Only stores settings and touches no views; nothing is inflated until create(), so the
	 * setters can be called in any order.
	 */
	public static class Builder {
		private Context context;
		private String negativeButtonText;
		private String positiveButtonText;
		private String message;
		private String title;
		private View contentView;
		private View titleView;
		/**
		 * Defaults to true; create() passes it to Dialog.setCancelable, which decides whether Back
		 * cancels the dialog.
		 */
		private boolean cancelable = true;
		/**
		 * Zero keeps the title TextView's own gravity; create() only applies values above zero,
		 * such as Gravity.CENTER.
		 */
		private int gravity;
		private DialogInterface.OnCancelListener cancelListener;

		/**
		 * Both are optional; with null, create() still gives the matching button a handler that
		 * only dismisses.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		/**
		 * Used as both left and right margin, in pixels, of the negative button only; zero or less
		 * leaves the layout's own margins.
		 */
		private int btnMargin;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public Builder setTitle(String title, int gravity) {
			this.title = title;
			this.gravity = gravity;
			return this;
		}

		/**
		 * 设置标题显示
		 * @param v
		 * @return
		 */
		public Builder setTitleView(View v) {
			this.titleView = v;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
										 DialogInterface.OnClickListener listener) {
			// Resolves the string resource once, at call time, using the Builder's context.
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}
		
		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}
		
		/**
		 * Returns the value just stored rather than the Builder, so this call ends a chain of
		 * setters.
		 */
		public boolean setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this.cancelable;
		}
		
		/**
		 * 通过文字设置否定按钮
		 * @param buttonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String buttonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = buttonText;
			negativeButtonClickListener = listener;
			return this;
		}

		public Builder setButtonMargin(int margin) {
			btnMargin = margin;
			return this;
		}

		public HucnDialog create() {
			// Each call inflates a new layout and creates a new dialog; the theme and every view
			// are resolved by resource name through RP.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final HucnDialog dialog = new HucnDialog(context,
							RP.style(context, "HucnDialog"));
			// Touches outside the window never close this dialog; only the buttons, Back (unless
			// setCancelable(false)) or the cancel path do.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(cancelable);
			View layout = inflater.inflate(
							RP.layout(context, "hucn_dialog_layout"), null);
			dialog.setContentView(layout);
			// The OK button is only made visible, labelled and wired when its text is non-empty;
			// otherwise it stays as the layout defines it.
			if (!TextUtils.isEmpty(positiveButtonText)) {
				layout.findViewById(RP.id(context,
								"hucn_dialog_button_ok")).setVisibility(View.VISIBLE);
				((Button) layout.findViewById(RP.id(context,
								"hucn_dialog_button_ok"))).setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					layout.findViewById(RP.id(context,
									"hucn_dialog_button_ok"))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener runs first, receiving the dialog and
									// BUTTON_POSITIVE, so it can still read the dialog's views;
									// the dialog is dismissed after the listener returns.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
				} else
					layout.findViewById(RP.id(context,
									"hucn_dialog_button_ok")).setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
			}

			LinearLayout titleLayout = (LinearLayout) layout
					.findViewById(RP.id(context, "hucn_dialog_title_layout"));
			LinearLayout contentLayout = (LinearLayout) layout
							.findViewById(RP.id(context, "hucn_dialog_msg_layout"));

			// A custom title view takes precedence over title text: the built-in TextView is
			// hidden and the view is appended to the title row. With neither set, the whole title
			// row and the split line under it are hidden.
			if (titleView != null) {
				titleLayout.findViewById(RP.id(context, "hucn_dialog_title_tv")).setVisibility(View.GONE);
				titleLayout.addView(titleView);
			}else {
				if (title != null) {
					TextView textView = (TextView) titleLayout.findViewById(RP.id(context, "hucn_dialog_title_tv"));
					textView.setText(title);
					if (gravity > 0)
						textView.setGravity(gravity);
					textView.setVisibility(View.VISIBLE);
				} else {
					titleLayout.setVisibility(View.GONE);
					layout.findViewById(RP.id(context, "hucn_dialog_split_line")).setVisibility(View.GONE);
				}
			}
			
			// The body follows the same precedence: contentView is appended to the message
			// container, otherwise message fills the built-in TextView, otherwise the container is
			// hidden. Only a null message hides it, so an empty string still shows the TextView.
			if (contentView != null) {
				contentLayout.addView(contentView);
			}else{
				if (message != null) {
					TextView textView = (TextView) contentLayout.findViewById(RP.id(context, "hucn_dialog_msg_tv"));
					textView.setText(message);
	 				textView.setVisibility(View.VISIBLE);
				} else {
					contentLayout.setVisibility(View.GONE);
				}	
			}

			if (!TextUtils.isEmpty(negativeButtonText)) {
				Button btn = (Button) layout.findViewById(RP.id(context,
								"hucn_dialog_button_cancel"));
				btn.setVisibility(View.VISIBLE);
				btn.setText(negativeButtonText);
				// Example: setButtonMargin(20) sets the cancel button's leftMargin and rightMargin
				// to 20, and reassigning the params makes the change take effect. The cast
				// requires the button's parent to be a LinearLayout.
				if (btnMargin > 0) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn.getLayoutParams();
					params.leftMargin = btnMargin;
					params.rightMargin = btnMargin;
					btn.setLayoutParams(params);
				}
				if (negativeButtonClickListener != null) {
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
				} else
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			} 
			// Cancellation, such as Back while cancelable, reaches this listener. Button clicks
			// call dismiss rather than cancel, so they do not trigger it.
			if (cancelListener != null) {
				dialog.setOnCancelListener(cancelListener);
			}
			return dialog;
		}
	}
}
