/*
 * Shows and closes the shared loading dialog. Show returns null when it cannot display a dialog,
 * and close accepts that null.
 */
package cn.selrilor.applib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import cn.selrilor.applib.view.LoadingDialog;

/**
 * 加载对话框（view/LoadingDialog，样式HUCNLoadingDialog）
 */
public class DialogUtils {

	/**
	 * 显示加载对话框；context不是仍在运行的Activity时无法显示，返回null
	 */
	public static Dialog showLoadingDialog(Context context) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return null;
		}
		LoadingDialog dialog = new LoadingDialog(context, RP.style(context, "HUCNLoadingDialog"));
		// Outside touches leave it open, so callers close it with closeProgressDialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static void closeProgressDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
