/*
 * Stand-in for the UnionPay plug-in's ItemClickHandler: reports a row click to its list.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class ItemClickHandler implements View.OnClickListener {

	private final OptionListView listView;

	ItemClickHandler(OptionListView listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(View v) {
		OptionListView.notifyItemClick(listView, v);
	}
}
