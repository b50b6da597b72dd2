/*
 * Stand-in for the UnionPay plug-in's PopupDialog: a PopupWindow holding the view its factory
 * builds (built at once), as wide as its caller asks, shown under an anchor view.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupDialog {

	public interface ContentFactory {
		View createView();
	}

	private final PopupWindow window;

	/** width: the popup's width in px. */
	public PopupDialog(int width, ContentFactory factory) {
		window = new PopupWindow(factory.createView(), width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public PopupWindow getDialog() {
		return window;
	}
}
