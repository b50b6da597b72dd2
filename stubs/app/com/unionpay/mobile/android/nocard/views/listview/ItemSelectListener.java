/*
 * Stand-in for the UnionPay plug-in's ItemSelectListener: a row's select mark asks its list to
 * delete that row.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class ItemSelectListener implements View.OnClickListener {

	private final OptionListView listView;

	ItemSelectListener(OptionListView listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(View v) {
		OptionListView.notifyItemDelete(listView, v);
	}
}
