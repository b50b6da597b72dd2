/*
 * Shows a text notice in a PopupDialog anchored to a view. The constructor measures the given text
 * using a TextView styled like the displayed one. The doubled text height sizes a square close
 * button, and the text width becomes the dialog width. Content is built later through
 * PopupContentFactory and createContentView, which also sets contentView. show can change the text
 * only once that content exists; dismiss and isShowing tolerate a missing popup or dialog.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unionpay.mobile.android.global.GlobalConfig;
import com.unionpay.mobile.android.resource.ResourceManager;

public final class TextBubblePopup
{

	Context context = null;
	PopupDialog popup = null;
	TextView contentView = null;
	/**
	 * Side length of the square close button, set in the constructor.
	 */
	int closeButtonSize;

	public TextBubblePopup(Context context, String text)
	{
		this.context = context;

		// For example, text bounds 20 px high give a 40 px button; null text gives 0.
		closeButtonSize = measureTextHeight(text) * 2;

		PopupContentFactory popupFactory = new PopupContentFactory(this);

		int width = 0;
		// Measuring with createTextView's styling keeps the measured width consistent with how the
		// text is drawn.
		TextView textView = createTextView();
		TextPaint paint = textView.getPaint();

		if ((paint != null) && (text != null))
		{
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			width = bounds.width();
		}
		// The bubble is as wide as the text, 0 for null text.
		popup = new PopupDialog(width, popupFactory);
	}

	/**
	 * Returns the height of the text's bounding box, or 0 when the text or paint is null.
	 */
	private int measureTextHeight(String text)
	{

		TextView textView = createTextView();
		TextPaint paint = textView.getPaint();

		int height = 0;

		if ((paint != null) && (text != null))
		{
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			height = bounds.height();
		}

		return height;
	}

	// Close button on the right, scrollable text to its left
	static View createContentView(TextBubblePopup owner, int drawableId)
	{
		RelativeLayout layout = new RelativeLayout(owner.context);
		layout.setBackgroundColor(0xe1fbe9b8);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Falls back to the platform ic_delete image when no drawable is found for the id.
		Drawable drawable = ResourceManager.getInstance(owner.context).getDrawable(drawableId);
		ImageView closeBtn = new ImageView(owner.context);
		// A view id is needed so the text's LEFT_OF rule can refer to the button.
		closeBtn.setId(closeBtn.hashCode());
		if (null != drawable)
		{
			closeBtn.setBackgroundDrawable(drawable);
		}
		else
		{
			closeBtn.setBackgroundResource(android.R.drawable.ic_delete);
		}
		closeBtn.setOnClickListener(new CloseClickListener(owner));

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				owner.closeButtonSize, owner.closeButtonSize);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(closeBtn, buttonParams);

		// contentView first exists here, so a notice passed to show before the content is built is
		// not applied.
		owner.contentView = owner.createTextView();

		ScrollView sv = new ScrollView(owner.context);
		sv.addView(owner.contentView);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Keeps the scrolling text from running under the close button.
		layoutParams.addRule(RelativeLayout.LEFT_OF, closeBtn.getId());
		layoutParams.leftMargin = GlobalConfig.textLeftMargin;

		layout.addView(sv, layoutParams);

		return layout;
	}

	/**
	 * The same color and 14sp size serve both measuring and display.
	 */
	final TextView createTextView()
	{
		TextView textView = new TextView(context);
		textView.setTextColor(0xff604a0f);
		textView.setTextSize(14);
		return textView;
	}

	public final void dismiss()
	{
		// Dismisses only a dialog that exists and is currently showing.
		if (popup != null && popup.getDialog() != null && popup.getDialog().isShowing())
		{
			popup.getDialog().dismiss();
		}
	}

	public final void show(View anchorView, String notice)
	{
		// A null notice keeps the current text.
		if (notice != null && contentView != null)
		{
			contentView.setText(notice);
		}

		// popup is always set by the constructor, so no null test is needed here.
		popup.show(anchorView);
	}

	/**
	 * Reports false when no dialog has been created yet.
	 */
	public final boolean isShowing()
	{
		if (popup != null && popup.getDialog() != null)
		{
			return popup.getDialog().isShowing();
		}

		return false;
	}
}
