/*
 * Supplies popup content on demand: createView delegates to TextBubblePopup.createContentView with
 * the owner and a fixed drawable id.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;

final class PopupContentFactory implements PopupDialog.ContentFactory
{

	final int closeDrawableId;

	final TextBubblePopup owner;

	PopupContentFactory(TextBubblePopup owner)
	{
		this.owner = owner;
		closeDrawableId = 1000;
	}

	@Override
	public final View createView()
	{
		return TextBubblePopup.createContentView(owner, closeDrawableId);
	}
}
