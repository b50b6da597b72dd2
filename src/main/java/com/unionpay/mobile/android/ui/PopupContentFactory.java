package com.unionpay.mobile.android.ui;

import android.view.View;

final class PopupContentFactory implements PopupDialog.ContentFactory
{

	final int viewId;

	final TextBubblePopup owner;

	PopupContentFactory(TextBubblePopup owner)
	{
		this.owner = owner;
		// viewId is passed on as the drawable id for the close button.
		viewId = 1000;
	}

	@Override
	public final View createView()
	{
		return TextBubblePopup.createContentView(owner, viewId);
	}
}
