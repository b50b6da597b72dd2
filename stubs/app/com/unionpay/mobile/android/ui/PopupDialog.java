/*
 * Stand-in for the UnionPay plug-in's PopupDialog: a PopupWindow holding the view its factory
 * builds (built at once), shown under an anchor view.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupDialog {

	public interface ContentFactory {
		View createView();
	}

	private final int offset;
	private final PopupWindow window;

	/** offset: the gap in px between the anchor and the popup. */
	public PopupDialog(int offset, ContentFactory factory) {
		this.offset = offset;
		window = new PopupWindow(factory.createView(), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor, 0, offset);
	}

	public PopupWindow getDialog() {
		return window;
	}
}
