/*
 * A dialog that takes its theme and whole content view at construction, so callers only need to
 * show it.
 */
package cn.selrilor.sdk.view;

import android.app.Activity;
import android.view.View;

/**
 * 以给定主题显示一个整块界面的对话框（开屏界面、弹窗广告）。
 */
public class CustomDialog extends HucnDialog {

	public CustomDialog(Activity activity, int theme, View contentView) {
		super(activity, theme);
		setContentView(contentView);
	}
}
