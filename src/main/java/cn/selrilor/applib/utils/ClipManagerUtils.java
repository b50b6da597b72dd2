/*
 * Copies text to the system clipboard as a plain-text clip with no label, replacing the current
 * primary clip.
 */
package cn.selrilor.applib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class ClipManagerUtils {

	/**
	 * 把文本复制到剪贴板
	 */
	public static void copyFromBoard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
