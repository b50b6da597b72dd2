/*
 * Stand-in for the UnionPay plug-in's ItemView: one option row with an optional icon, its text
 * and a select mark on the right that reports to its listener. Without a mark drawable from the
 * list, the mark is a placeholder: the app's red delete image.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.applib.utils.RP;

import com.unionpay.mobile.android.global.GlobalConfig;
import com.unionpay.mobile.android.utils.DrawableUtils;

final class ItemView extends LinearLayout {

	private final TextView textView;
	private final ImageView mark;
	private int position;

	ItemView(Context context, Drawable normal, Drawable icon, Drawable highlight) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		if (icon != null) {
			ImageView iconView = new ImageView(context);
			iconView.setImageDrawable(icon);
			addView(iconView);
		}
		textView = new TextView(context);
		textView.setPadding(GlobalConfig.textLeftMargin, 0, 0, 0);
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (normal == null) {
			normal = context.getResources().getDrawable(RP.drawable(context, "hucn_red_del_btn"));
		}
		mark = new ImageView(context);
		mark.setImageDrawable(highlight == null ? normal : DrawableUtils.getStateListDrawable(highlight, normal));
		addView(mark);
	}

	void setText(String text) {
		textView.setText(text);
	}

	void setSelectListener(ItemSelectListener listener) {
		mark.setTag(position);
		mark.setOnClickListener(listener);
	}

	void setPosition(int position) {
		this.position = position;
		mark.setTag(position);
	}
}
