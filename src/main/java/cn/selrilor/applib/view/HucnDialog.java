/*
 * Builds a themed Dialog from a fixed layout. Builder collects the title, message or custom views,
 * button texts and listeners; create() then inflates a new layout, shows or hides its parts and
 * wires the buttons. A custom title or content view takes precedence over plain text, and parts
 * without text stay hidden or are collapsed. Button handlers call the listener first and then
 * dismiss the dialog. Each create() call builds a new dialog from the builder's current values.
 */
package cn.selrilor.applib.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.applib.utils.RP;

public class HucnDialog extends Dialog {

	public HucnDialog(Context context) {
		super(context);
	}

	public HucnDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Called with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE before the dialog is
		 * dismissed.
		 */
		OnClickListener positiveButtonClickListener;
		OnClickListener negativeButtonClickListener;
		private View contentView;
		private View titleView;
		/**
		 * Left and right margin, in pixels, applied only to the negative button and only when
		 * greater than 0.
		 */
		private int btnMargin;
		/**
		 * Set by setCancelable; create applies it, so the back key cancels unless it was false.
		 */
		private boolean cancelable = true;
		/**
		 * Title gravity; stays 0 unless set through setTitle(String, int).
		 */
		private int gravity;
		private OnCancelListener cancelListener;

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

		/**
		 * Set the Dialog textView title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title, int gravity) {
			this.title = title;
			this.gravity = gravity;
			return this;
		}

		/**
		 * Set a custom titleview
		 * 
		 * @param v
		 * @return
		 */
		public Builder setTitleView(View v) {
			this.titleView = v;
			return this;
		}

		/**
		 * Set a custom contentView for the Dialog. If a contentView is set,
		 * the message will not be used.
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			// The resource string is read here at build time, using the builder's context.
			this.positiveButtonText = context
					.getText(positiveButtonText).toString();
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		/**
		 * Returns the value set rather than the builder, so this call can't be chained between the
		 * other setters.
		 */
		public boolean setCancelable(boolean cancelable) {
			return this.cancelable = cancelable;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setButtonMargin(int margin) {
			this.btnMargin = margin;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		@SuppressLint("InflateParams")
		public HucnDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final HucnDialog dialog = new HucnDialog(context, RP.style(context, "HucnDialog"));
			// Taps outside never cancel; with cancelable true, the back key still does.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(cancelable);
			View layout = inflater.inflate(RP.layout(context, "hucn_dialog_layout"), null);
			dialog.setContentView(layout);
			// The OK button is shown only when positive text is set; with text but no listener, a
			// tap just dismisses.
			if (!TextUtils.isEmpty(positiveButtonText)) {
				// 让控件显示出来
				layout.findViewById(RP.id(context, "hucn_dialog_button_ok"))
						.setVisibility(View.VISIBLE);
				((Button) layout.findViewById(RP.id(context, "hucn_dialog_button_ok")))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					layout.findViewById(RP.id(context, "hucn_dialog_button_ok"))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener runs before dismiss, so it sees the dialog
									// still showing.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
				} else {
					layout.findViewById(RP.id(context, "hucn_dialog_button_ok"))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			}
			LinearLayout titleLayout = (LinearLayout) layout
					.findViewById(RP.id(context, "hucn_dialog_title_layout"));
			LinearLayout contentLayout = (LinearLayout) layout
					.findViewById(RP.id(context, "hucn_dialog_msg_layout"));
			// set title/text
			if (titleView != null) {
				titleLayout.findViewById(RP.id(context, "hucn_dialog_title_tv"))
						.setVisibility(View.GONE);
				titleLayout.addView(titleView);
			} else if (title != null) {
				TextView textView = (TextView) titleLayout
						.findViewById(RP.id(context, "hucn_dialog_title_tv"));
				textView.setText(title);
				// Only a positive gravity replaces the layout's: Gravity.CENTER (17) is applied,
				// while the 0 left by setTitle(String) keeps the layout's own.
				if (gravity > 0) {
					textView.setGravity(gravity);
				}
				textView.setVisibility(View.VISIBLE);
			} else {
				// With neither a title nor a title view, both the title area and the split line
				// are hidden.
				titleLayout.setVisibility(View.GONE);
				layout.findViewById(RP.id(context, "hucn_dialog_split_line")).setVisibility(
						View.GONE);
			}

			// set content
			if (contentView != null) {
				// A custom content view wins over message, which is then ignored; like the title
				// view, it must not already have a parent.
				contentLayout.addView(contentView);
			} else {
				if (message != null) {
					TextView textView = ((TextView) contentLayout
							.findViewById(RP.id(context, "hucn_dialog_msg_tv")));
					textView.setText(message);
					textView.setVisibility(View.VISIBLE);
				} else {
					// With no content view and no message, the message area is collapsed.
					contentLayout.setVisibility(View.GONE);
				}
			}
			if (!TextUtils.isEmpty(negativeButtonText)) {
				Button button = ((Button) layout
						.findViewById(RP.id(context, "hucn_dialog_button_cancel")));
				button.setVisibility(View.VISIBLE);
				button.setText(negativeButtonText);
				// The cast requires the button's parent to be a LinearLayout; a margin of 20 gives
				// 20 pixels on both the left and the right.
				if (btnMargin > 0) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
							.getLayoutParams();
					params.leftMargin = btnMargin;
					params.rightMargin = btnMargin;
					button.setLayoutParams(params);
				}
				if (negativeButtonClickListener != null) {
					layout.findViewById(RP.id(context, "hucn_dialog_button_cancel"))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
									dialog.dismiss();
								}
							});
				} else {
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			} 
			// Only cancelling reaches this listener, via the back key when cancelable; button taps
			// call dismiss, which doesn't fire it.
			if(cancelListener != null){
				dialog.setOnCancelListener(cancelListener);
			}
			return dialog;
		}
	}
}
