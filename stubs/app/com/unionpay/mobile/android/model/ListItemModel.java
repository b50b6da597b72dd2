/*
 * Stand-in for the UnionPay plug-in's ListItemModel: the text and type of one option row.
 */
package com.unionpay.mobile.android.model;

public class ListItemModel {

	private final String text;
	private final int type;

	public ListItemModel(String text, int type) {
		this.text = text;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}
}
