/*
 * Stand-in for the UnionPay plug-in's CloseClickListener: closes the bubble it belongs to.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	private final TextBubblePopup owner;

	CloseClickListener(TextBubblePopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.dismiss();
	}
}
