/*
 * Shows the SDK's exit confirmation through HucnDialog.Builder, with texts from string resources
 * that RP looks up by name. Only the confirm button reaches the caller's callback.
 */
package cn.selrilor.sdk.utils;

import android.app.Activity;
import android.content.DialogInterface;

import cn.selrilor.applib.utils.RP;
import cn.selrilor.sdk.view.HucnDialog;

/**
 * SDK的对话框：确认退出游戏。
 */
public class DialogUtils {

	/**
	 * 退出确认框：确定 → callBack.doSomeThing()，取消 → 只关闭对话框
	 */
	public static void showExitDialog(Activity activity, final ICallBack callBack) {
		HucnDialog dialog = new HucnDialog.Builder(activity)
				.setTitle(activity.getString(RP.string(activity, "hucn_exit_title")))
				.setPositiveButton(activity.getString(RP.string(activity, "hucn_confirm")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Called from the button click on the main thread; the callback
								// decides what exiting does, such as quitting the game.
								callBack.doSomeThing();
							}
						})
				.setNegativeButton(activity.getString(RP.string(activity, "hucn_cancle")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Builder关闭对话框
							}
						}).create();
		// Shown at once against the given activity; no reference to the dialog is kept.
		dialog.show();
	}

	/**
	 * The single action that the confirm button triggers.
	 */
	public interface ICallBack {
		public void doSomeThing();
	}
}
